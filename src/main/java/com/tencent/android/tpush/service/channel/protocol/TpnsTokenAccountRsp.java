/*
 * Response record carrying a single byte at JCE tag 0, the same shape as TpnsReportCornerMarkRsp.
 * readFrom treats tag 0 as optional, so a reply with no fields decodes with padding unchanged,
 * which is 0 for a default-built instance, while writeTo always emits the byte. Display, equality
 * and cloning cover only that field, and hashCode is 0 for every instance.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Token 账号响应
 */
public final class TpnsTokenAccountRsp extends JceStruct implements Cloneable {
    public byte padding;

    public TpnsTokenAccountRsp() {
        this.padding = (byte) 0;
    }

    /**
     * The default 0 is set and then replaced by the argument.
     */
    public TpnsTokenAccountRsp(byte padding) {
        this.padding = (byte) 0;
        this.padding = padding;
    }

    public String className() {
        return "TPNS_CLIENT_PROTOCOL.TpnsTokenAccountRsp";
    }

    @Override
    public Object clone() {
        try {
            return (TpnsTokenAccountRsp) super.clone();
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
        // null yields false; a non-null object of another class is cast here and throws
        // ClassCastException.
        return JceUtil.equals(this.padding, ((TpnsTokenAccountRsp) obj).padding);
    }

    public String fullClassName() {
        return "com.tencent.android.tpush.service.channel.TPNS_CLIENT_PROTOCOL.TpnsTokenAccountRsp";
    }

    public byte getPadding() {
        return this.padding;
    }

    @Override
    public int hashCode() {
        // Prints a stack trace and returns 0 each time.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // When tag 0 is missing, the existing padding is returned as the fallback.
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
