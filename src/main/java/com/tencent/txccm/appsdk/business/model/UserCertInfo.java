/*
 * Carries a user certificate as a serializable bean: its number, the certificate string, the
 * private key bytes and the signing algorithm name, each with a plain getter and setter.
 */
package com.tencent.txccm.appsdk.business.model;

import java.io.Serializable;

public class UserCertInfo implements Serializable {
    private String user_cert_no;
    private String user_cert;
    private byte[] user_private_key;
    private String cert_sign_alg_name;


    public UserCertInfo() {

    }

    /**
     * Sets three fields; cert_sign_alg_name stays null until setCertSignAlgName is called.
     */
    public UserCertInfo(String user_cert_no, String user_cert, byte[] user_private_key) {
        super();
        this.user_cert_no = user_cert_no;
        this.user_cert = user_cert;
        this.user_private_key = user_private_key;
    }

    public String getUserCertNo() {
        return user_cert_no;
    }

    public void setUserCertNo(String user_cert_no) {
        this.user_cert_no = user_cert_no;
    }

    public String getUserCert() {
        return user_cert;
    }

    public void setUserCert(String user_cert) {
        this.user_cert = user_cert;
    }

    /**
     * Returns the stored array, not a copy, so changes to it alter this object's key bytes.
     */
    public byte[] getUserPrivateKey() {
        return user_private_key;
    }

    public void setUserPrivateKey(byte[] user_private_key) {
        this.user_private_key = user_private_key;
    }

    public String getCertSignAlgName() {
        return cert_sign_alg_name;
    }

    public void setCertSignAlgName(String cert_sign_alg_name) {
        this.cert_sign_alg_name = cert_sign_alg_name;
    }

    /**
     * Prints only the class name, so the key bytes and certificate never appear in string output.
     */
    @Override
    public String toString() {
        return UserCertInfo.class.getSimpleName();
    }
}
