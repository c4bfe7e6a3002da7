/*
 * Keeps the SDK's process-wide state in two static fields, the application context and the active
 * configuration, both written by init. init stores the context, then setConfig picks a
 * configuration, hands its environment and a base URL table to SmartIdConfig and starts logging,
 * and last passes the SM2 handler to BaseQrCode. getConfig returns null until init has run.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.BaseQrCode;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.PreferenceUtils;

import app.prefs.SmartIdConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 全局唯一入口
 *
 * 负责 SDK 初始化、全局上下文及配置的统一管理
 *
 */
public class SdkEntry {

	private static final String TAG = "b";

	private static Context appContext;
	private static SdkConfig config;

	/**
	 * 获取应用上下文
	 */
	public static Context getContext() {
		// isDebugBuild always returns false here, so this never throws; before init runs, this
		// returns null.
		if (isDebugBuild() && appContext == null) {
			throw new RuntimeException("you must initial SDK first");
		}
		return appContext;
	}

	/**
	 * SDK 初始化入口，必须调用后才能使用 SDK
	 * @param context Android 上下文
	 * @param cfg SDK 配置
	 */
	public static void init(Context context, SdkConfig cfg, long sm2Handler) {
		LogUtil.logDebug(TAG, "init() called");
		// Assigned before setConfig, which passes appContext to SmartIdConfig and to the
		// preference read in initLogger.
		appContext = context.getApplicationContext();

		if (isDebugBuild()) {
			ContextInitializer.initialize(appContext);
		}

		setConfig(cfg);

		BaseQrCode.setSm2Handler(sm2Handler);
	}

	/**
	 * 设置 SDK 配置项
	 */
	private static void setConfig(SdkConfig cfg) {
		// A null argument falls back to the shared default, so getConfig is non-null after init.
		if (cfg == null) {
			config = SdkConfig.getDefault();
		} else {
			config = cfg;
		}

		Map<Integer, String> urlMap = new HashMap<>();
		urlMap.put(0, "https://wlx.tenpay.com/cgi-bin");
		urlMap.put(1, "https://wlx.tenpay.com/cgi-bin");
		urlMap.put(2, "https://wlx.tenpay.com/cgi-bin");

		urlMap.put(3, "");

		SmartIdConfig.configure(appContext, config.getEnvironment(), urlMap);

		initLogger();
	}

	public static SdkConfig getConfig() {
		return config;
	}

	/**
	 * 初始化日志系统
	 */
	private static void initLogger() {
		// A stored open_id, if non-empty, becomes the log tag; an absent or empty one selects the
		// untagged init.
		String tag = PreferenceUtils.getString(appContext, "user", "open_id", "");

		if (TextUtils.isEmpty(tag)) {
			LogUtil.init(appContext, config.isLogEnabled(), config.getLogLevel(),
				config.isFileLogEnabled(), config.isCrashLoggerEnabled(), LogUtil.Mode.LOG_SDK);
		} else {
			LogUtil.initWithTag(appContext, config.isLogEnabled(), config.getLogLevel(),
				config.isFileLogEnabled(), config.isCrashLoggerEnabled(), LogUtil.Mode.LOG_SDK, tag);
		}
	}

	public static boolean isDebugBuild() {
		return false;
	}
}
