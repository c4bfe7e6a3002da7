/*
 * Contract for listeners that form a tree: each takes int state changes and holds children that
 * are added or removed by reference.
 */
package sdk.host.common.base.api;

/** Receives host state changes and passes them on to child listeners. */
public interface HostStateListener {
	void addChildListener(HostStateListener listener);

	void removeChildListener(HostStateListener listener);

	void onHostStateChange(int state);
}
