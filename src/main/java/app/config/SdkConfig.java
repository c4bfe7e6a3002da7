package app.config;

/**
 * SDK 配置类，定义 SDK 运行时的各项参数
 */
public class SdkConfig {

	/**
	 * Built once when the class loads, with the Builder defaults: logcat off, log level 6, no log
	 * file, crash logger on and environment 0. The class has no setters, so the shared instance cannot be changed.
	 */
	private static final SdkConfig DEFAULT_CONFIG = new Builder().build();

	private String scope;

	private boolean sandbox;

	private String appName; //应用名称

	private int logoResId;  //应用 Logo 资源 ID

	private boolean logEnabled; //是否启用日志打印

	private int logLevel; //日志级别

	private boolean fileLogEnabled; //是否写日志文件

	private boolean crashLoggerEnabled; //是否安装崩溃日志记录器

	private int environment; //运行环境

	private int sdkType;

	private String appKey;

	public static SdkConfig getDefault() {
		return DEFAULT_CONFIG;
	}

	public int getLogoResId() {
		return logoResId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppName() {
		return appName;
	}

	public int getSdkType() {
		return sdkType;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public int getEnvironment() {
		return environment;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public boolean isCrashLoggerEnabled() {
		return crashLoggerEnabled;
	}

	public boolean isFileLogEnabled() {
		return fileLogEnabled;
	}

	public static class Builder {

		/**
		 * scope, appKey and sdkType have no setters, so build always leaves them null, null and 0.
		 */
		private String scope;

		private boolean sandbox;

		private String appName = "腾讯乘车码";

		/**
		 * The default logo comes from the resource id table, so it must match the generated
		 * resources.
		 */
		private int logoResId = DrawableIds.txccm_logo;

		private boolean logEnabled = false;

		private int logLevel = 6;

		private boolean fileLogEnabled = false;

		private boolean crashLoggerEnabled = true;

		private int environment = 0;

		private int sdkType;

		private String appKey;

		public Builder() {
		}

		public Builder setSandbox(boolean sandbox) {
			this.sandbox = sandbox;
			return this;
		}

		/**
		 * Every call copies the current builder fields into a new instance, so one builder can
		 * produce several configs.
		 */
		public SdkConfig build() {
			SdkConfig config = new SdkConfig();
			config.appName = appName;
			config.logoResId = logoResId;
			config.sandbox = sandbox;
			config.scope = scope;
			config.logEnabled = logEnabled;
			config.logLevel = logLevel;
			config.fileLogEnabled = fileLogEnabled;
			config.environment = environment;
			config.crashLoggerEnabled = crashLoggerEnabled;
			config.sdkType = sdkType;
			config.appKey = appKey;
			return config;
		}

	}
}
