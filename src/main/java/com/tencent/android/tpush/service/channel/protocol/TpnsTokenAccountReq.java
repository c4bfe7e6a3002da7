/*
 * Bundles an access id, token, guid, account, account type and flag into a JCE struct on tags 0
 * through 5. Field order in writeTo, readFrom, display and displaySimple follows those tags, not
 * the declaration order, which is alphabetical. On read, tags 0, 1, 3 and 5 are required, while
 * guid at tag 2 and accountType at tag 4 are optional and keep their prior values when absent.
 * equals checks all six fields, and hashCode returns 0 for every instance.
 */
package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Token 账号请求
 */
public final class TpnsTokenAccountReq extends JceStruct implements Cloneable {
    public long accessId;
    public String account;
    public long accountType;
    public int flag;
    public long guid;
    public String token;

    public TpnsTokenAccountReq() {
        this.accessId = 0;
        this.token = "";
        this.guid = 0;
        this.account = "";
        this.accountType = 0;
        this.flag = 0;
    }

    /**
     * Defaults are set first and then overwritten by the arguments unchanged. Unlike
     * TpnsReportCornerMarkReq, writeTo here has no null check on any string, so token and account
     * reach the JCE writer whatever their value.
     */
    public TpnsTokenAccountReq(long accessId, String token, long guid, String account, long accountType, int flag) {
        this.accessId = 0;
        this.token = "";
        this.guid = 0;
        this.account = "";
        this.accountType = 0;
        this.flag = 0;
        this.accessId = accessId;
        this.token = token;
        this.guid = guid;
        this.account = account;
        this.accountType = accountType;
        this.flag = flag;
    }

    public String className() {
        return "TPNS_CLIENT_PROTOCOL.TpnsTokenAccountReq";
    }

    @Override
    public Object clone() {
        try {
            // This is a shallow copy, so the token and account strings are shared with the source.
            return (TpnsTokenAccountReq) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.display(this.accessId, "accessId");
        jceDisplayer.display(this.token, "token");
        jceDisplayer.display(this.guid, "guid");
        jceDisplayer.display(this.account, "account");
        jceDisplayer.display(this.accountType, "accountType");
        jceDisplayer.display(this.flag, "flag");
    }

    @Override
    public void displaySimple(StringBuilder sb, int i) {
        // true requests a separator after each value, so only flag, the last field, passes false.
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.displaySimple(this.accessId, true);
        jceDisplayer.displaySimple(this.token, true);
        jceDisplayer.displaySimple(this.guid, true);
        jceDisplayer.displaySimple(this.account, true);
        jceDisplayer.displaySimple(this.accountType, true);
        jceDisplayer.displaySimple(this.flag, false);
    }

    @Override
    public boolean equals(Object obj) {
        // Returns false for null; a non-null object of another type throws ClassCastException at
        // the cast.
        if (obj == null) {
            return false;
        }
        TpnsTokenAccountReq tpnsTokenAccountReq = (TpnsTokenAccountReq) obj;
        return JceUtil.equals(this.accessId, tpnsTokenAccountReq.accessId) && JceUtil.equals(this.token, tpnsTokenAccountReq.token) && JceUtil.equals(this.guid, tpnsTokenAccountReq.guid) && JceUtil.equals(this.account, tpnsTokenAccountReq.account) && JceUtil.equals(this.accountType, tpnsTokenAccountReq.accountType) && JceUtil.equals(this.flag, tpnsTokenAccountReq.flag);
    }

    public String fullClassName() {
        return "com.tencent.android.tpush.service.channel.TPNS_CLIENT_PROTOCOL.TpnsTokenAccountReq";
    }

    public long getAccessId() {
        return this.accessId;
    }

    public String getAccount() {
        return this.account;
    }

    public long getAccountType() {
        return this.accountType;
    }

    public int getFlag() {
        return this.flag;
    }

    public long getGuid() {
        return this.guid;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public int hashCode() {
        // Prints a stack trace and returns 0 on every call, so hashing does not separate
        // instances.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // A required tag missing from the input makes the JCE reader throw. For the optional guid
        // and accountType, the current field value is the fallback; for example, a fresh instance
        // decoding a body without tag 2 keeps guid at 0.
        this.accessId = jceInputStream.read(this.accessId, 0, true);
        this.token = jceInputStream.readString(1, true);
        this.guid = jceInputStream.read(this.guid, 2, false);
        // account is required even though it follows the optional guid, so required and optional
        // tags interleave.
        this.account = jceInputStream.readString(3, true);
        this.accountType = jceInputStream.read(this.accountType, 4, false);
        this.flag = jceInputStream.read(this.flag, 5, true);
    }

    public void setAccessId(long accessId) {
        this.accessId = accessId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(long accountType) {
        this.accountType = accountType;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGuid(long guid) {
        this.guid = guid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // All six fields are written, including the optional guid and accountType, so a record
        // produced here always carries tags 0 to 5.
        jceOutputStream.write(this.accessId, 0);
        jceOutputStream.write(this.token, 1);
        jceOutputStream.write(this.guid, 2);
        jceOutputStream.write(this.account, 3);
        jceOutputStream.write(this.accountType, 4);
        jceOutputStream.write(this.flag, 5);
    }
}
