/*
 * Request record holding a single byte at JCE tag 0. Unlike the one-byte responses, readFrom marks
 * tag 0 as required, so decoding a body without it fails in the JCE reader instead of keeping the
 * default. writeTo always writes the byte, so a record written here meets that requirement when it
 * is read back. equals compares only that byte, and hashCode returns 0 for every instance.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 测速请求
 */
public final class TpnsSpeedTestReq extends JceStruct implements Cloneable {
    public byte padding;

    public TpnsSpeedTestReq() {
        this.padding = (byte) 0;
    }

    public TpnsSpeedTestReq(byte padding) {
        this.padding = (byte) 0;
        this.padding = padding;
    }

    public String className() {
        return "TPNS_CLIENT_PROTOCOL.TpnsSpeedTestReq";
    }

    @Override
    public Object clone() {
        try {
            // This is a shallow copy, but with a single primitive field the copy is fully
            // independent of the source.
            return (TpnsSpeedTestReq) super.clone();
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
        // null gives false, and a non-null object of another class fails the cast.
        return JceUtil.equals(this.padding, ((TpnsSpeedTestReq) obj).padding);
    }

    public String fullClassName() {
        return "com.tencent.android.tpush.service.channel.TPNS_CLIENT_PROTOCOL.TpnsSpeedTestReq";
    }

    public byte getPadding() {
        return this.padding;
    }

    @Override
    public int hashCode() {
        try {
            // Each call prints a stack trace before returning 0.
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.padding = jceInputStream.read(this.padding, 0, true);
    }

    public void setPadding(byte padding) {
        this.padding = padding;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.padding, 0);
    }
}
