/*
 * Holds one access-manager request of four fields and converts it to and from the JCE tagged
 * binary form. writeTo emits the fields under tags 0 to 3, and readFrom reads the same tags back,
 * so both methods must keep the same tag numbering. The fields are public and are also reachable
 * through getters and setters. display and displaySimple render them in the same order for
 * logging.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceUtil;

public final class TpnsAccessManagerReq extends JceStruct implements Cloneable {

    /**
     * access manager op
     */
    public long type = 0;

    public String token = "";

    /**
     * 连接协议版本号
     */
    public long connVer = 0;

    /**
     * push手机的唯一标识
     */
    public long guid = 0;

    public TpnsAccessManagerReq()
    {
    }

    public TpnsAccessManagerReq(final long type, final String token, final long connVer, final long guid)
    {
        this.type = type;
        this.token = token;
        this.connVer = connVer;
        this.guid = guid;
    }

    public String className()
    {
        // className returns the short protocol-level name, while fullClassName adds a Java package
        // prefix.
        return "TPNS_CLIENT_PROTOCOL.TpnsAccessManagerReq";
    }

    @Override
    public Object clone()
    {
        // Object.clone gives a shallow copy; if cloning fails, the empty catch swallows the
        // exception and null is returned.
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch (final CloneNotSupportedException ex)
        {}
        return o;
    }

    @Override
    public void display(final StringBuilder sb, final int level)
    {
        final JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(this.type, "type");
        ds.display(this.token, "token");
        ds.display(this.connVer, "connVer");
        ds.display(this.guid, "guid");
    }

    @Override
    public void displaySimple(final StringBuilder sb, final int level)
    {
        final JceDisplayer ds = new JceDisplayer(sb, level);
        ds.displaySimple(this.type, true);
        ds.displaySimple(this.token, true);
        ds.displaySimple(this.connVer, true);
        ds.displaySimple(this.guid, false);
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o == null)
            return false;
        // A non-null argument of another type makes this cast throw ClassCastException instead of
        // returning false; otherwise the four fields are compared one by one through JceUtil.
        final TpnsAccessManagerReq t = (TpnsAccessManagerReq) o;
        return JceUtil.equals(this.type, t.type) && JceUtil.equals(this.token, t.token) && JceUtil.equals(this.connVer, t.connVer)
                && JceUtil.equals(this.guid, t.guid);
    }

    public String fullClassName()
    {
        return "com.tencent.android.tpush.service.channel.TPNS_CLIENT_PROTOCOL.TpnsAccessManagerReq";
    }

    /**
     * @return the connVer
     */
    public long getConnVer()
    {
        return this.connVer;
    }

    /**
     * @return the guid
     */
    public long getGuid()
    {
        return this.guid;
    }

    /**
     * @return the token
     */
    public String getToken()
    {
        return this.token;
    }

    /**
     * @return the type
     */
    public long getType()
    {
        return this.type;
    }

    @Override
    public int hashCode()
    {
        try
        {
            // The exception is caught at once, so each call prints a stack trace and returns 0,
            // giving every instance the same hash value.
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
        // Only tag 0 is read as required and tags 1 to 3 as optional; for connVer and guid the
        // current field value is passed in as the default for an absent tag.
        this.type = jceInputStream.read(this.type, 0, true);
        this.token = jceInputStream.readString(1, false);
        this.connVer = jceInputStream.read(this.connVer, 2, false);
        this.guid = jceInputStream.read(this.guid, 3, false);
    }

    /**
     * @param connVer
     *            the connVer to set
     */
    public void setConnVer(final long connVer)
    {
        this.connVer = connVer;
    }

    /**
     * @param guid
     *            the guid to set
     */
    public void setGuid(final long guid)
    {
        this.guid = guid;
    }

    /**
     * @param token
     *            the token to set
     */
    public void setToken(final String token)
    {
        this.token = token;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(final long type)
    {
        this.type = type;
    }

    @Override
    public void writeTo(final JceOutputStream jceOutputStream)
    {
        jceOutputStream.write(this.type, 0);
        // A null token is skipped, leaving tag 1 out of the encoding; readFrom reads tag 1 as
        // optional, matching this.
        if (this.token != null)
        {
            jceOutputStream.write(this.token, 1);
        }
        jceOutputStream.write(this.connVer, 2);
        jceOutputStream.write(this.guid, 3);
    }
}
