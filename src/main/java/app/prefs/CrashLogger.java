/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It writes each
 * uncaught throwable and its stack trace through LogUtil.writeError, then hands the same thread
 * and throwable to the default handler that was set before install ran.
 */
package app.prefs;

import com.tencent.txccm.base.utils.LogUtil;

/**
 * 崩溃日志记录器
 * 通过实现UncaughtExceptionHandler接口来捕获并记录应用未捕获的异常
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler {

    /** 原有的默认异常处理器，用于在记录日志后继续处理异常 */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 私有构造方法，防止外部直接实例化
     * 1. 获取默认的异常处理器
     * 2. 设置当前类为全局的异常处理器
     */
    private CrashLogger() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler must be read before this one is registered; in the other order,
        // defaultHandler would point back at this instance.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 安装崩溃日志记录器的静态方法
     * 通过创建实例来激活异常捕获机制
     */
    public static void install() {
        new CrashLogger();
    }

    /**
     * 当应用发生未捕获异常时的处理方法
     * 1. 记录异常信息
     * 2. 调用原有的默认异常处理器处理异常
     * @param t 发生异常的线程
     * @param e 未捕获的异常对象
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Throwable is caught so that a failure while logging never skips the call to the previous
        // handler.
        try {
            // 记录异常信息及堆栈跟踪
            LogUtil.writeError("", e.toString(), e.getStackTrace());
        } catch (Throwable th) {
            // 静默捕获日志记录过程中的异常，避免影响后续处理
        }
        // 调用原有的默认异常处理器，继续处理异常
        defaultHandler.uncaughtException(t, e);
    }
}
