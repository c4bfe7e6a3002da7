/*
 * The same code-and-message exception as SdkException, thrown by LogFileManager.
 */
package com.tencent.mtt.log.internal.exception;

import com.tencent.mtt.log.internal.error.SdkException;

public class LogSdkException extends SdkException {
	public LogSdkException(int code, String msg) {
		super(code, msg);
	}
}
