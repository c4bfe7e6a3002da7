/*
 * Wraps a DebugService instance in a dynamic DebugApi proxy, so each API call reaches the real
 * method only when isDebugMode reports debug mode for the stored context. clearStats wipes the
 * stored events, sessions and config, then resets the stat cache. init must run before getProxy is
 * used, because the proxy and the context stay null until then.
 */
package com.tencent.android.tpush.debugtool;

import android.content.Context;

import com.tencent.android.tpush.log.Logger;
import com.tencent.android.tpush.stat.store.StatCache;
import com.tencent.android.tpush.stat.store.StatStore;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DebugService extends DebugHolder {

    private static Context appContext = null;

    /**
     * Only the first call builds the proxy and keeps its context. Later calls change nothing, even
     * if they pass a different context.
     */
    public static synchronized void init(Context context) {
        if (proxy == null) {
            proxy = (DebugApi) Proxy.newProxyInstance(DebugService.class.getClassLoader(), new Class[]{DebugApi.class}, new DebugInvocationHandler(new DebugService()));
            appContext = context;
        }
    }

    // Forwards calls to the target only while the app runs in debug mode.
    private static class DebugInvocationHandler implements InvocationHandler {
        protected Object target;

        DebugInvocationHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] objects) {
            // Outside debug mode, the handler logs and returns null without calling the target.
            if (isDebugMode(appContext)) {
                Object result = null;
                try {
                    // Any exception from the target is dropped and null is returned, so a void
                    // call such as clearStats gives the caller no sign of failure.
                    result = method.invoke(target, objects);
                } catch (Exception ignored) {
                }
                return result;
            }
            Logger.log("XGDebugProvider", "此测试接口只在Debug状态执行");
            return null;
        }
    }

    @Override
    public void clearStats() {
        // This depends on init having stored a context. The steps run in order, and an exception
        // in any step skips the rest, including StatCache.reset. Only the exception's message is
        // logged.
        Context applicationContext = appContext.getApplicationContext();
        try {
            StatStore.getInstance(applicationContext).clearEvents();
            StatStore.getInstance(applicationContext).clearSessions();
            StatStore.getInstance(applicationContext).clearConfig();
            StatCache.reset();
        } catch (Exception e) {
            Logger.log("XGDebugProvider", e.getMessage());
        }

    }
}
