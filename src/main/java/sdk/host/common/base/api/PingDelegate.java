/*
 * One method that maps a url to an int return code, whose meaning the host defines.
 */
package sdk.host.common.base.api;

/** Lets the host measure whether a url answers. */
public interface PingDelegate {
	int getPingNetworkRetCode(String url);
}
