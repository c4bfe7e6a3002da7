/*
 * Drives SDK start-up in two phases. coreInit stores the context and host identity in AppContext
 * and HostManager, checks storage, and sets up log files and the writer; it runs under a lock,
 * records the code of a failing SdkException instead of throwing, and sets coreInitialized only
 * when every step passes. postInit must follow a successful coreInit: it starts the writer,
 * restores unfinished uploads and registers for network changes. isInitialized is true only after
 * both phases.
 */
package com.tencent.mtt.log.internal;

import android.content.Context;

import com.tencent.mtt.log.internal.error.SdkException;
import com.tencent.mtt.log.internal.file.LogFileManager;
import com.tencent.mtt.log.internal.logging.LogFacade;
import com.tencent.mtt.log.internal.network.NetworkChangeReceiver;
import com.tencent.mtt.log.internal.upload.UploadManager;
import com.tencent.mtt.log.internal.write.LogWriterManager;

import sdk.host.common.base.util.AppInfo;
import sdk.host.common.base.util.StorageUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkLauncher {
	private static final String SDK_VERSION = "1.3";

	/**
	 * A small array used only as the monitor that serializes coreInit calls.
	 */
	private static final Object initLock = new int[0];

	private static final AtomicBoolean coreInitialized = new AtomicBoolean(false);
	private static final AtomicBoolean postInitialized = new AtomicBoolean(false);

	/**
	 * Code of the last failed coreInit; 7000 is the value held before any failure.
	 */
	private static final AtomicInteger initErrorCode = new AtomicInteger(7000);

	public static void postInit() {
		LogFacade.info("LOGSDK_SdkLauncher", "postInit +++++++");
		// A failed coreInit leaves coreInitialized false, so postInit returns here on every call
		// until coreInit succeeds.
		if (!isCoreInitialized()) {
			LogFacade.error("LOGSDK_SdkLauncher", "coreInit failed, return");
			return;
		}
		if (isPostInitialized()) {
			LogFacade.warn("LOGSDK_SdkLauncher", "postInit already success, return");
			return;
		}
		LogWriterManager.INSTANCE.start();
		// The flag is set after the writer starts but before uploads are restored and the receiver
		// is registered.
		postInitialized.set(true);

		UploadManager.INSTANCE.restoreUnfinishedUploads();

		NetworkChangeReceiver.register();

		LogFacade.info("LOGSDK_SdkLauncher", "postInit -------");
	}

	public static void coreInit(Context context, String packageName, String version,
			String guid) {
		synchronized (initLock) {
			LogFacade.info("LOGSDK_SdkLauncher",
					"coreInit +++++++, pkgName: " + packageName + ", version: " + version + ", guid: " +
					guid);
			try {
				doCoreInit(context, packageName, version, guid);
			}
			catch (SdkException e) {
				initErrorCode.set(e.getCode());
				LogFacade.errorWithThrowable("LOGSDK_SdkLauncher", "coreInit failed ", e);
			}
			LogFacade.info("LOGSDK_SdkLauncher", "coreInit -------");
			return;
		}
	}

	public static String getSdkVersion() {
		// Returns "1.4" only when the writer's format version is 1, and SDK_VERSION otherwise.
		if (LogWriterManager.getFormatVersion() != 1) {
			return SDK_VERSION;
		}
		return "1.4";
	}

	private static void doCoreInit(Context context, String packageName, String version,
			String guid) throws SdkException {
		// A call after success changes nothing, so the first context and identity stay in place.
		if (isCoreInitialized()) {
			LogFacade.warn("LOGSDK_SdkLauncher", "coreInit already success, return");
			return;
		}
		// A null context throws SdkException 7001 here, before any host value is set.
		AppContext.initContext(context);

		HostManager.INSTANCE.setPackageName(packageName);
		HostManager.INSTANCE.setVersion(version);
		HostManager.INSTANCE.setGuid(guid);

		// Without external storage init stops with code 7004 after the host values are already
		// stored, and coreInitialized stays false.
		if (!StorageUtil.isSdCardAvailable()) {
			throw new SdkException(7004, "INIT_ERROR_NO_SDCARD");
		}
		LogFileManager.init(AppContext.getAppContext());

		LogWriterManager.init();
		// In processes other than the main one the writer starts here; in the main process it
		// starts later in postInit.
		if (!AppInfo.isMainProcess(context)) {
			LogWriterManager.INSTANCE.start();
		}
		coreInitialized.set(true);
	}

	public static boolean isInitialized() {
		return (coreInitialized.get()) && (postInitialized.get());
	}

	public static boolean isCoreInitialized() {
		return coreInitialized.get();
	}

	private static boolean isPostInitialized() {
		return postInitialized.get();
	}
}
