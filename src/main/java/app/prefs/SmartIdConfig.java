/*
 * Keeps the chosen environment number and a base URL for each environment in static fields, so
 * values set by configure last for the whole process and are read by getBaseUrl. Environments 0, 1
 * and 2 map to their stored URLs, and any other number except 3 falls back to the environment 0
 * URL. Environment 3 reads a custom URL saved through CustomUrlPrefs.
 */
package app.prefs;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

/**
 * SmartId配置管理类
 * 负责管理不同环境下的服务器URL配置
 */
public final class SmartIdConfig {

    /**
     * 当前环境配置
     */
    private static int env = 0;

    /**
     * 环境1对应的地址
     */
    private static String openWebUrl = "https://portal.service-one.example/web";

    /**
     * 环境2对应的地址
     */
    private static String smartIdUrl = "https://api.service-two.example/cgi-bin";

    /**
     * 环境0对应的地址，也是未知环境时的默认地址
     */
    private static String weSmartUrl = "https://gateway.service-three.example/cgi-bin";

    /**
     * 自定义地址
     */
    private static String customUrl = "";

    /**
     * 获取当前环境配置
     * @return 环境标识，0-WeSmart，1-OpenWeb，2-SmartId，3-自定义
     */
    public static int getEnv() {
        return env;
    }

    /**
     * 获取当前环境对应的基础URL
     * @param context 上下文对象
     * @return 当前环境的基础URL地址
     */
    public static String getBaseUrl(Context context) {
        int environment = getEnv();
        if (environment == 1) {
            return openWebUrl;
        }
        if (environment == 0) {
            return weSmartUrl;
        }
        if (environment == 2) {
            return smartIdUrl;
        }
        if (environment != 3) {
            return weSmartUrl;
        }
        
        // 处理自定义环境配置，未保存自定义地址时使用环境2的地址
        customUrl = CustomUrlPrefs.getInstance(context).getCustomUrl();
        if (TextUtils.isEmpty(customUrl)) {
            customUrl = smartIdUrl;
        }
        return customUrl;
    }

    /**
     * 配置SmartId环境参数
     * @param context 上下文对象
     * @param environment 环境标识
     * @param urlMap URL映射表，key为环境标识，value为对应的URL地址
     */
    public static void configure(Context context, int environment, Map<Integer, String> urlMap) {
        // The environment is stored even if the map has no URL for it. Only non-empty map entries
        // replace URLs, so missing keys keep their earlier values.
        env = environment;
        
        // 更新各个环境的URL地址
        if (!TextUtils.isEmpty(urlMap.get(0))) {
            weSmartUrl = urlMap.get(0);
        }
        if (!TextUtils.isEmpty(urlMap.get(1))) {
            openWebUrl = urlMap.get(1);
        }
        if (!TextUtils.isEmpty(urlMap.get(2))) {
            smartIdUrl = urlMap.get(2);
        }
        if (!TextUtils.isEmpty(urlMap.get(3))) {
            customUrl = urlMap.get(3);
        }
        
        // 如果是自定义环境，保存自定义地址
        if (env == 3) {
            // For environment 3, customUrl is saved even if the map had no key 3. It then keeps
            // whatever was last configured or read by getBaseUrl, which may be the empty starting
            // value.
            CustomUrlPrefs.getInstance(context).saveCustomUrl(customUrl);
        }
    }

    /**
     * 检查当前是否为OpenWeb环境
     * @return 如果是OpenWeb环境返回true，否则返回false
     */
    public static boolean isOpenWeb() {
        return env == 1;
    }
}
