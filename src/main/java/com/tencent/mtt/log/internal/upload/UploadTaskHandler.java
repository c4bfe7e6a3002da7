/*
 * Owns the single background thread that runs upload work and creates it lazily on first use.
 * Every send and post goes through getHandler. It returns a Handler on that thread whose messages
 * go to the callback given at construction, or a main-thread handler when creation fails, in which
 * case the work runs on the main thread instead.
 */
package com.tencent.mtt.log.internal.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.mtt.log.internal.error.InitException;
import com.tencent.mtt.log.internal.logging.LogFacade;

/**
 * 创建一个本地化的线程，解决所有任务异步化的问题
 *
 */
class UploadTaskHandler {

    private volatile Handler handler;
    private volatile HandlerThread handlerThread;

    private final Handler mainHandler;
    private final Handler.Callback callback;

    UploadTaskHandler(Handler.Callback callback) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    /**
     * Synchronized so that concurrent first calls create only one thread and handler; the null
     * check is repeated here because getHandler tests it without the lock. HandlerThread.getLooper
     * blocks until the looper exists and returns null if the thread is not alive, which leads to
     * the InitException.
     */
    private synchronized void initHandler() throws InitException {
        if (handler == null) {
            if (handlerThread == null) {
                // 创建一个名为 LogSDKHelper 的 HandlerThread
                handlerThread = new HandlerThread("LogSDKHelper",
                        android.os.Process.THREAD_PRIORITY_LOWEST);
                handlerThread.setPriority(Thread.MIN_PRIORITY);
                handlerThread.start();
            }
            Looper looper = handlerThread.getLooper();
            if (looper != null) {
                handler = new Handler(looper, callback);
                LogFacade.debug("LOGSDK_UploadTaskHandler", "init, create new Handler");
            }
        }
        if (handler == null) {
            throw new InitException(7002, "INIT_ERROR_CREATE_HANDLER_FAILED");
        }
    }

    Handler getHandler() {
        if (handler == null) {
            try {
                initHandler();
            } catch (InitException ignore) {
                // The fallback is not cached, so each later call tries initHandler again.
                return mainHandler;
            }
        }
        return handler;
    }

    // Instruction 1: COMMAND
    final static int EVENT_TRIGGER_UPLOAD         = 100;

    public void sendMessage(int event) {
        Handler h = getHandler();
        h.sendMessage(h.obtainMessage(event, null));
    }

    // Instruction 2: DATA
    final static int EVENT_HTTP_RESULT            = 102;

    public void sendMessageWithObject(int what, Object obj) {
        Handler h = getHandler();
        h.sendMessage(h.obtainMessage(what, obj));
    }


    public void postTaskDelayed(Runnable task, long delayMillis) {
        Handler h = getHandler();
        h.postDelayed(task, delayMillis);
    }
}
