/*
 * Holds the single string result of an access-manager operation and encodes it as JCE tag 0.
 * readFrom reads that tag back as required, so writeTo and readFrom must keep the same tag number.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceUtil;

public final class TpnsAccessManagerRsp extends JceStruct implements Cloneable {

    /**
     * result of op
     */
    public String result = "";

    public TpnsAccessManagerRsp()
    {
    }

    public TpnsAccessManagerRsp(final String result)
    {
        this.result = result;
    }

    public String className()
    {
        return "TPNS_CLIENT_PROTOCOL.TpnsAccessManagerRsp";
    }

    @Override
    public Object clone()
    {
        Object o = null;
        try
        {
            // super.clone gives a shallow copy; a CloneNotSupportedException is swallowed and null
            // is returned instead.
            o = super.clone();
        }
        catch (final CloneNotSupportedException ex)
        {}
        return o;
    }

    @Override
    public void display(final StringBuilder sb, final int level)
    {
        new JceDisplayer(sb, level).display(this.result, "result");
    }

    @Override
    public void displaySimple(final StringBuilder sb, final int level)
    {
        new JceDisplayer(sb, level).displaySimple(this.result, false);
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o == null)
            return false;
        // As in the request type, a non-null argument of another class fails this cast with
        // ClassCastException; equality depends on result alone.
        final TpnsAccessManagerRsp t = (TpnsAccessManagerRsp) o;
        return JceUtil.equals(this.result, t.result);
    }

    public String fullClassName()
    {
        return "com.tencent.android.tpush.service.channel.TPNS_CLIENT_PROTOCOL.TpnsAccessManagerRsp";
    }

    /**
     * @return the result
     */
    public String getResult()
    {
        return this.result;
    }

    @Override
    public int hashCode()
    {
        try
        {
            // Each call prints the stack trace of this caught exception and returns 0, so all
            // instances share one hash value.
            throw new Exception("Need define key first!");
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(final JceInputStream jceInputStream)
    {
        this.result = jceInputStream.readString(0, true);
    }

    /**
     * @param result
     *            the result to set
     */
    public void setResult(final String result)
    {
        this.result = result;
    }

    @Override
    public void writeTo(final JceOutputStream jceOutputStream)
    {
        // result is written unconditionally as tag 0, mirroring the required read in readFrom.
        jceOutputStream.write(this.result, 0);
    }
}
