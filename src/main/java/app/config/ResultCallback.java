/*
 * Callback interface delivering an integer action code together with a map of named extra values.
 */
package app.config;

import java.util.HashMap;

/**
 * 结果回调
 */
public interface ResultCallback {
	void onResult(int action, HashMap<String, Object> extras);
}
