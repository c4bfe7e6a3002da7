/*
 * An exception that carries a numeric code beside its message. getErrorMessage joins the two: code
 * 8001 with msg "x" gives "code=8001, msg=x".
 */
package com.tencent.mtt.log.internal.error;

/** An SDK failure with its numeric code (7xxx at init, 8xxx while uploading). */
public class SdkException extends Exception {
	private final int code;

	public SdkException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getErrorMessage() {
		return "code=" + code + ", msg=" + getMessage();
	}
}
