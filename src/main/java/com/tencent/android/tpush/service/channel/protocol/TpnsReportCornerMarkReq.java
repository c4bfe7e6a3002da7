/*
 * Carries an access id, corner mark, token, guid and SDK version as a JCE struct on tags 0 through
 * 4. writeTo emits the fields in tag order and readFrom pulls them back by the same tags, so each
 * tag number must match in both methods for a record to round-trip. Tags 0 to 2 are required when
 * reading, while 3 and 4 are optional. equals compares all five fields, but hashCode gives 0 for
 * every instance.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 角标上报请求
 */
public final class TpnsReportCornerMarkReq extends JceStruct implements Cloneable {
    public long accessId;
    public long cornerMark;
    public String token;
    public long guid;
    public String sdkVersion;

    public TpnsReportCornerMarkReq() {
        this.accessId = 0;
        this.cornerMark = 0;
        this.token = "";
        this.guid = 0;
        this.sdkVersion = "";
    }

    /**
     * Fields are first reset to the no-arg defaults and then replaced by the arguments exactly as
     * given, so a null token or sdkVersion passes straight through.
     */
    public TpnsReportCornerMarkReq(long accessId, long cornerMark, String token, long guid, String sdkVersion) {
        this.accessId = 0;
        this.cornerMark = 0;
        this.token = "";
        this.guid = 0;
        this.sdkVersion = "";
        this.accessId = accessId;
        this.cornerMark = cornerMark;
        this.token = token;
        this.guid = guid;
        this.sdkVersion = sdkVersion;
    }

    public String className() {
        return "TPNS_CLIENT_PROTOCOL.TpnsReportCornerMarkReq";
    }

    @Override
    public Object clone() {
        // Object.clone gives a shallow copy, so the String fields are shared, which does no harm
        // because strings are immutable; null is returned only if CloneNotSupportedException is
        // raised.
        try {
            return (TpnsReportCornerMarkReq) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.display(this.accessId, "accessId");
        jceDisplayer.display(this.cornerMark, "cornerMark");
        jceDisplayer.display(this.token, "token");
        jceDisplayer.display(this.guid, "guid");
        jceDisplayer.display(this.sdkVersion, "sdkVersion");
    }

    @Override
    public void displaySimple(StringBuilder sb, int i) {
        // Each displaySimple call with true asks for a separator after the value, so only the
        // final sdkVersion passes false.
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.displaySimple(this.accessId, true);
        jceDisplayer.displaySimple(this.cornerMark, true);
        jceDisplayer.displaySimple(this.token, true);
        jceDisplayer.displaySimple(this.guid, true);
        jceDisplayer.displaySimple(this.sdkVersion, false);
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument yields false, but an object of another type fails the cast below with
        // ClassCastException instead of comparing unequal.
        if (obj == null) {
            return false;
        }
        TpnsReportCornerMarkReq tpnsReportCornerMarkReq = (TpnsReportCornerMarkReq) obj;
        return JceUtil.equals(this.accessId, tpnsReportCornerMarkReq.accessId) && JceUtil.equals(this.cornerMark, tpnsReportCornerMarkReq.cornerMark) && JceUtil.equals(this.token, tpnsReportCornerMarkReq.token) && JceUtil.equals(this.guid, tpnsReportCornerMarkReq.guid) && JceUtil.equals(this.sdkVersion, tpnsReportCornerMarkReq.sdkVersion);
    }

    public String fullClassName() {
        return "com.tencent.android.tpush.service.channel.TPNS_CLIENT_PROTOCOL.TpnsReportCornerMarkReq";
    }

    public long getAccessId() {
        return this.accessId;
    }

    public long getCornerMark() {
        return this.cornerMark;
    }

    public long getGuid() {
        return this.guid;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public int hashCode() {
        // Every call prints a stack trace and returns 0, so all instances land in the same hash
        // bucket.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The first argument is the value kept when an optional tag is missing; a missing required
        // tag makes the JCE reader throw.
        this.accessId = jceInputStream.read(this.accessId, 0, true);
        this.cornerMark = jceInputStream.read(this.cornerMark, 1, true);
        this.token = jceInputStream.readString(2, true);
        // guid keeps its current value when tag 3 is absent, but readString on a missing optional
        // tag 4 can leave sdkVersion null.
        this.guid = jceInputStream.read(this.guid, 3, false);
        this.sdkVersion = jceInputStream.readString(4, false);
    }

    public void setAccessId(long accessId) {
        this.accessId = accessId;
    }

    public void setCornerMark(long cornerMark) {
        this.cornerMark = cornerMark;
    }

    public void setGuid(long guid) {
        this.guid = guid;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.accessId, 0);
        jceOutputStream.write(this.cornerMark, 1);
        jceOutputStream.write(this.token, 2);
        jceOutputStream.write(this.guid, 3);
        // sdkVersion can be null after construction, setSdkVersion or readFrom, so tag 4 is
        // written only when it is present, while the other fields are written unconditionally.
        String sdkVersion = this.sdkVersion;
        if (sdkVersion != null) {
            jceOutputStream.write(sdkVersion, 4);
        }
    }
}
