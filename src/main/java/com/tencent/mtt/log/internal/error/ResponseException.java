/*
 * Builds the result string from any exception. Only an SdkException supplies a code; any other
 * exception reports 0. rspMsg uses toString, so the class name comes first.
 */
package com.tencent.mtt.log.internal.error;

/** Turns a local failure into the "rspCode=..&rspMsg=.." result an upload reports. */
public class ResponseException {
	public static String fromException(Exception e) {
		int code = e instanceof SdkException ? ((SdkException) e).getCode() : 0;
		return "rspCode=" + code + "&rspMsg=" + e;
	}
}
