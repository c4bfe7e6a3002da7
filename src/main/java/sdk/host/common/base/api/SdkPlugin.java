/*
 * Lifecycle contract of a plugin: it is started with a Context and stopped, flagged as in use,
 * given a raw parameter list, and sent actions with any arguments.
 */
package sdk.host.common.base.api;

import android.content.Context;

import java.util.List;

/** A plugin of the log SDK, switched and configured by push commands. */
public interface SdkPlugin {
	void start(Context context);

	void stop();

	boolean isInUse();

	void setInUse(boolean inUse);

	void setParams(List params);

	void onAction(Object... args);
}
