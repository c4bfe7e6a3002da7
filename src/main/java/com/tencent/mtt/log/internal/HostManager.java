/*
 * Singleton that answers host questions for the SDK: package name, version, guid, properties,
 * toasts and ping codes. Each value comes from a setter, a pluggable provider or delegate, or a
 * lazy AppInfo lookup using the context held by AppContext, with a fixed fallback when all of
 * these give nothing. State changes received by onHostStateChange are forwarded to every
 * registered child listener. Fields are volatile so values set during init on one thread are seen
 * by other threads.
 */
package com.tencent.mtt.log.internal;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.log.internal.logging.LogFacade;

import sdk.host.common.base.api.GuidProvider;
import sdk.host.common.base.api.HostStateListener;
import sdk.host.common.base.api.PingDelegate;
import sdk.host.common.base.api.PropertyProvider;
import sdk.host.common.base.api.Toaster;
import sdk.host.common.base.util.AppInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class for host related wrapper.
 */
public enum HostManager implements PropertyProvider, HostStateListener, Toaster, PingDelegate {
	INSTANCE;

	private volatile String packageName;
	private volatile String guid;
	private volatile GuidProvider guidProvider;
	private volatile String version;

	private volatile PropertyProvider propertyProvider;
	/**
	 * Cache of reported properties; getProperties merges each new provider result into it, so keys
	 * persist across calls, later values overwrite earlier ones, and iteration follows
	 * first-insertion order.
	 */
	private final Map properties = new LinkedHashMap();

	private volatile Toaster toaster;

	private volatile PingDelegate pingDelegate;

	/**
	 * Copy-on-write so onHostStateChange can iterate while listeners are added or removed on other
	 * threads.
	 */
	private final List childListeners = new CopyOnWriteArrayList();

	private HostManager() {
		// A DefaultToaster is installed so showToast works before any host toaster is set;
		// setToaster(null) turns toasts off.
		this.toaster = new DefaultToaster();
	}

	public String getPackageName() {
		// Lazy lookup: while the cached name is null or empty, AppInfo is asked again on each call
		// until it yields a name.
		if (TextUtils.isEmpty(this.packageName)) {
			this.packageName = AppInfo.getPackageName(AppContext.getAppContext());
		}
		if (!TextUtils.isEmpty(this.packageName)) {
			return this.packageName;
		}
		// Fallback when neither a setter nor AppInfo produced a name.
		return "package.name.unknown";
	}

	public Map getProperties(boolean cachedOnly) {
		if (!cachedOnly) {
			// Only the merge is synchronized; the caller gets the cache map itself rather than a
			// snapshot.
			synchronized (this.properties) {
				this.properties.putAll(printProperties());
			}
		}
		return this.properties;
	}

	public void setGuidProvider(GuidProvider provider) {
		this.guidProvider = provider;
	}

	public void setPropertyProvider(PropertyProvider provider) {
		this.propertyProvider = provider;
	}

	public void setToaster(Toaster toaster) {
		this.toaster = toaster;
	}

	public void setPingDelegate(PingDelegate delegate) {
		this.pingDelegate = delegate;
	}

	public void setPackageName(String packageName) {
		// A null argument falls back to AppInfo, while an empty string is stored as is and later
		// replaced by the lazy lookup in getPackageName.
		this.packageName = (packageName == null ?
				AppInfo.getPackageName(AppContext.getAppContext()) :
				packageName);
	}

	@Override
	public void addChildListener(HostStateListener listener) {
		if (listener == null) {
			return;
		}
		// Duplicates are ignored, so each listener is notified at most once per state change.
		if (!this.childListeners.contains(listener)) {
			this.childListeners.add(listener);
		}
	}

	public String getGuid() {
		// The provider is asked only while no guid is cached; with no provider, or an empty
		// answer, the guid stays empty and the next call asks again.
		if (TextUtils.isEmpty(this.guid)) {
			if (this.guidProvider != null) {
				this.guid = this.guidProvider.getGuid();
			}
			LogFacade.info("LOGSDK_HostMock", "mGuid is null, getRawGuid: " + this.guid);
		}
		return this.guid;
	}

	public void setGuid(String guid) {
		// Empty values are ignored, so an empty guid passed to coreInit cannot clear one that is
		// already cached.
		if (TextUtils.isEmpty(guid)) {
			LogFacade.error("LOGSDK_HostMock", "setGuid, guid is empty, ignore");
			return;
		}
		this.guid = guid;
	}

	public String getVersion() {
		if (TextUtils.isEmpty(this.version)) {
			this.version = AppInfo.getVersionName(AppContext.getAppContext());
		}
		if (!TextUtils.isEmpty(this.version)) {
			return this.version;
		}
		// Fallback version when none was set and AppInfo gave none.
		return "1.0.0";
	}

	public void setVersion(String version) {
		this.version = (version == null ?
				AppInfo.getVersionName(AppContext.getAppContext()) :
				version);
	}

	@Override
	public int getPingNetworkRetCode(String url) {
		if (this.pingDelegate == null) {
			// -1 signals that no ping delegate is installed.
			return -1;
		}
		return this.pingDelegate.getPingNetworkRetCode(url);
	}

	@Override
	public void onHostStateChange(int state) {
		Iterator iterator = this.childListeners.iterator();
		while (iterator.hasNext()) {
			HostStateListener listener = (HostStateListener) iterator.next();
			listener.onHostStateChange(state);
		}
	}

	@Override
	public Map printProperties() {
		if (this.propertyProvider != null) {
			return this.propertyProvider.printProperties();
		}
		// Without a provider an empty map is returned, so getProperties adds nothing to its cache.
		return new HashMap();
	}

	@Override
	public void removeChildListener(HostStateListener listener) {
		if (listener == null) {
			return;
		}
		this.childListeners.remove(listener);
	}

	@Override
	public void showToast(Context context, String text, int duration) {
		if (this.toaster != null) {
			this.toaster.showToast(context, text, duration);
		}
	}
}
