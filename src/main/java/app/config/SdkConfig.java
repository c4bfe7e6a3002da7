package app.config;

/**
 * SDK 配置类，定义 SDK 运行时的各项参数
 */
public class SdkConfig {

	/**
	 * Built once when the class loads, with the Builder defaults: logging off, 6 retries, cache on
	 * and environment 0. The class has no setters, so the shared instance cannot be changed.
	 */
	private static final SdkConfig DEFAULT_CONFIG = new Builder().build();

	private String scope;

	private boolean sandbox;

	private String appName; //应用名称

	private int logoResId;  //应用 Logo 资源 ID

	private boolean logEnabled; //是否启用日志打印

	private int maxRetries; //最大重试次数

	private boolean debugMode; //是否为调试模式

	private boolean cacheEnabled; //是否启用缓存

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

	public int getMaxRetries() {
		return maxRetries;
	}

	public int getEnvironment() {
		return environment;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public boolean isDebugMode() {
		return debugMode;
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

		private int maxRetries = 6;

		private boolean debugMode = false;

		private boolean cacheEnabled = true;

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
			config.maxRetries = maxRetries;
			config.debugMode = debugMode;
			config.environment = environment;
			config.cacheEnabled = cacheEnabled;
			config.sdkType = sdkType;
			config.appKey = appKey;
			return config;
		}

	}
}
