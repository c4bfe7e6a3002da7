/*
 * An SdkException raised at init, passing on its code and message.
 */
package com.tencent.mtt.log.internal.error;

public class InitException extends SdkException {
	public InitException(int code, String msg) {
		super(code, msg);
	}
}
