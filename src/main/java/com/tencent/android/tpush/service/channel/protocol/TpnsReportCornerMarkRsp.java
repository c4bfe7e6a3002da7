/*
 * Response record whose only content is one byte, serialized as JCE tag 0. writeTo always writes
 * the byte, and readFrom reads tag 0 as optional, so an empty response body decodes with padding
 * left at its prior value, which is 0 after default construction. Display, equality and cloning
 * all act on that single field, and hashCode returns 0 for every instance.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 角标上报响应
 */
public final class TpnsReportCornerMarkRsp extends JceStruct implements Cloneable {
    public byte padding;

    public TpnsReportCornerMarkRsp() {
        this.padding = (byte) 0;
    }

    /**
     * The reset to 0 is immediately overwritten by the argument.
     */
    public TpnsReportCornerMarkRsp(byte padding) {
        this.padding = (byte) 0;
        this.padding = padding;
    }

    public String className() {
        return "TPNS_CLIENT_PROTOCOL.TpnsReportCornerMarkRsp";
    }

    @Override
    public Object clone() {
        try {
            return (TpnsReportCornerMarkRsp) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder sb, int i) {
        new JceDisplayer(sb, i).display(this.padding, "padding");
    }

    @Override
    public void displaySimple(StringBuilder sb, int i) {
        new JceDisplayer(sb, i).displaySimple(this.padding, false);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // A non-null object of another class throws ClassCastException here instead of comparing
        // unequal.
        return JceUtil.equals(this.padding, ((TpnsReportCornerMarkRsp) obj).padding);
    }

    public String fullClassName() {
        return "com.tencent.android.tpush.service.channel.TPNS_CLIENT_PROTOCOL.TpnsReportCornerMarkRsp";
    }

    public byte getPadding() {
        return this.padding;
    }

    @Override
    public int hashCode() {
        // Prints a stack trace on each call and returns 0.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Tag 0 is optional, so when it is absent the current padding is returned unchanged.
        this.padding = jceInputStream.read(this.padding, 0, false);
    }

    public void setPadding(byte padding) {
        this.padding = padding;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.padding, 0);
    }
}
