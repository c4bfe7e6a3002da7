/*
 * Builds notices from JSON through parse and from parcels through CREATOR; the private
 * constructors leave no other way to create one. parse fills the four text fields, while yktId,
 * and with it the cache key, is set only afterwards through setYktId.
 */
package com.tencent.fit.ccm.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A notice of the notice cgi ("notice"), shown in the main page banner and on the notice detail page. content and
 * rich_content are JSON arrays of paragraphs (or plain text for content). It is kept per card, under its yktId.
 */
public class NoticeInfo implements Parcelable {
    private String id;
    private String title;
    private String content;
    private String richContent;
    /**
     * Until setYktId is called, every notice holds this same default, so all of them share one
     * cache key.
     */
    private String yktId = "";

    public static NoticeInfo parse(JSONObject json) {
        NoticeInfo info = new NoticeInfo();
        info.id = json.optString("id");
        info.title = json.optString("title");
        // optString turns a missing key into an empty string, so parse never leaves a field null.
        info.content = json.optString("content");
        info.richContent = json.optString("rich_content");
        return info;
    }

    public String getId() { return id; }

    /** The cache key: notices are cached per card. */
    public String getKey() { return yktId; }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public String getRichContent() { return richContent; }

    public String getYktId() { return yktId; }

    public void setYktId(String yktId) { this.yktId = yktId; }

    private NoticeInfo() {
    }

    /**
     * Reads the five strings in the order writeToParcel writes them. Unlike in parse, readString
     * can return null here.
     */
    private NoticeInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        richContent = in.readString();
        yktId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(richContent);
        dest.writeString(yktId);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel in) { return new NoticeInfo(in); }

        @Override
        public NoticeInfo[] newArray(int size) { return new NoticeInfo[size]; }
    };
}
