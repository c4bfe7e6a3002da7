/*
 * A single-method callback through which the host hands over its user id on request.
 */
package sdk.host.common.base.api;

/** Supplies the host's user id when none was set. */
public interface GuidProvider {
	String getGuid();
}
