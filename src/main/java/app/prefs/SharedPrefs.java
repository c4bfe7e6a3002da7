/*
 * Wraps one named SharedPreferences file obtained from the application context and offers string
 * reads and writes. Writes go through applyEditor, which applies the editor through
 * SharedPreferencesCompat. An applied value is visible to getString at once, while the disk write
 * happens in the background.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.SharedPreferencesCompat;

/**
 * 应用偏好设置工具类
 * 提供SharedPreferences的封装访问，支持字符串数据的存储和读取
 */
public class SharedPrefs {

    /** 应用上下文，用于获取SharedPreferences实例 */
    protected Context context;

    /** SharedPreferences实例，用于数据存储 */
    protected SharedPreferences prefs;

    /**
     * 构造方法
     * @param ctx  应用上下文
     * @param name 偏好设置名称
     * @param mode 存储模式
     */
    protected SharedPrefs(Context ctx, String name, int mode) {
        // Only the application context is kept, so the instance never holds the caller's Activity
        // or Service context.
        this.prefs = (this.context = ctx.getApplicationContext()).getSharedPreferences(name, mode);
    }

    /**
     * 应用Editor到SharedPreferences
     * 使用AndroidX的兼容方法来提交Editor的更改
     * @param editor 要应用的SharedPreferences.Editor实例
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
        // 通过AndroidX的兼容方法应用Editor的更改
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * 获取字符串类型的偏好设置值
     * @param key          偏好设置键名
     * @param defaultValue 默认值，当键不存在时返回此值
     * @return 返回对应的字符串值或默认值
     */
    public String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    /**
     * 存储字符串类型的偏好设置值
     * @param key   偏好设置键名
     * @param value 要存储的字符串值
     */
    public void putString(String key, String value) {
        // 检查偏好设置实例是否可用
        SharedPreferences sharedPreferences = this.prefs;
        // prefs is set in the constructor, so this check only matters if a subclass clears the
        // protected field; in that case the write is dropped without notice.
        if (sharedPreferences != null) {
            // 获取Editor进行数据修改
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // 存储字符串值
            edit.putString(key, value);
            // 应用更改
            applyEditor(edit);
        }
    }
}
