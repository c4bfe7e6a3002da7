/*
 * Keeps the persisted queue of upload commands and drives one upload at a time through it.
 * Commands enter through enqueueCommandSync, enqueueCommandAsync or restoration from storage, and
 * each change to commandList here is made under its lock and followed by saveCommandList. A
 * trigger posts TriggerUploadTask, which packs attachments, picks a command and starts a
 * FileUploadTask. The result returns as EVENT_HTTP_RESULT on the handler thread, where the command
 * is finished or requeued, the static uploading flag is cleared and the next trigger fires.
 * Connectivity changes and handler messages feed the same trigger path.
 */
package com.tencent.mtt.log.internal.upload;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.log.internal.AppContext;
import com.tencent.mtt.log.internal.PluginManager;
import com.tencent.mtt.log.internal.SdkLauncher;
import com.tencent.mtt.log.internal.push.PushCommand;
import com.tencent.mtt.log.internal.error.ResponseException;
import com.tencent.mtt.log.internal.file.LogFileManager;
import com.tencent.mtt.log.internal.logging.LogFacade;
import com.tencent.mtt.log.internal.network.NetworkChangeListener;
import com.tencent.mtt.log.internal.network.NetworkChangeReceiver;
import com.tencent.mtt.log.internal.storage.LocalStore;
import com.tencent.mtt.log.internal.task.ResponseParser;
import com.tencent.mtt.log.internal.task.TaskBase;
import com.tencent.mtt.log.internal.write.LogWriter;

import logsdk.base.common.core.model.ShortMessage;
import logsdk.base.common.core.model.UploadListener;
import logsdk.base.common.core.util.CollectionUtils;
import logsdk.base.common.core.util.NetworkUtils;
import sdk.host.common.base.util.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * 上传管理
 *
 * 负责管理 命令/日志 在上传队列中的添加
 *
 * 只根据队列指令(QueuedCommand)来决定上传日志
 *
 */
public enum UploadManager implements Handler.Callback, NetworkChangeListener {

    INSTANCE;

    public static final String TAG = "LOGSDK_" + "UploadManager";

    /**
     * Process-wide flag. Only executeUpload sets it, just before a FileUploadTask is posted; it is
     * cleared when a result is handled or when prepareUpload gives up. While it is set,
     * prepareUpload returns null.
     */
    private static final AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * Epoch milliseconds of the last Wi-Fi-triggered upload. ConnectivityChangeTask reads and
     * writes it to keep triggers at least 60 seconds apart; the starting value of 0 lets the first
     * Wi-Fi event through.
     */
    static volatile long lastWifiTriggerTime = 0;

    // 保存 QueuedCommand 队列
    final LinkedList commandList = new LinkedList();

    /**
     * Created with this enum as its Handler.Callback, so EVENT_TRIGGER_UPLOAD and
     * EVENT_HTTP_RESULT messages arrive in handleMessage.
     */
    final UploadTaskHandler taskHandler;

    /**
     * Runs when INSTANCE is first used; registering as a network listener here routes every
     * connectivity change into onNetworkChange.
     */
    UploadManager() {
        taskHandler = new UploadTaskHandler(this);
        NetworkChangeReceiver.addListener(this);
    }

    /**
     *  获取待上传的指令
     *
     * @param commands 待上传的指令列表
     * @param wifiConnected 是否连接WiFi
     * @return 单个上传指令
     */
    private static QueuedCommand chooseUpload(LinkedList commands, boolean wifiConnected) {
        if (CollectionUtils.isEmpty(commands)) {
            return null;
        }
        // wifi is not ok: 只挑选崩溃指令，或最后一个类型为 3 的指令
        if (!wifiConnected) {
            // Without Wi-Fi the scan stops at the first crash_info command, or else keeps the last
            // command with configFlags 3. For [A flags 3, B flags 3, C crash_info], C is chosen;
            // for [A flags 3, B flags 1], A is chosen; with neither kind present, null is returned
            // and nothing uploads. With Wi-Fi the head is always taken.
            QueuedCommand debugCommand = null;
            Iterator it = commands.iterator();
            while (it.hasNext()) {
                QueuedCommand command = (QueuedCommand) it.next();
                if ("crash_info".equals(command.config.info)) {
                    debugCommand = command;
                    break;
                }
                if (command.config.configFlags == 3) {
                    debugCommand = command;
                }
            }
            return debugCommand;
        } else {
            // wifi is ok
            return (QueuedCommand) commands.getFirst();
        }
    }

    /**
     * 重新发送Message信息
     *
     * @param event
     * @param message
     */
    private static void resendMessage(int event, Message message) {
        // The caller's Message is copied into a fresh one with arg1 replaced by the finishing
        // status and sent to the same target. A null message, or one without a target, is ignored.
        if (message != null && message.getTarget() != null) {
            Message msg = new Message();
            msg.copyFrom(message);
            msg.arg1 = event;
            msg.setTarget(message.getTarget());
            msg.sendToTarget();
        }
    }

    /*******************************************************
     * 公开API
     */

    /**
     * 调试下上传
     *
     * @param command PushCommand
     */
    public static void reportDebugMessage(PushCommand command) {
        // Without a network only an error is logged; otherwise a TrackerReportTask is posted to
        // the upload handler thread.
        boolean netOk = NetworkUtils.isNetworkAvailable(AppContext.getAppContext());
        if (!netOk) {
            LogFacade.error(TAG, "reportDebugMessage failed due to network not ok");
        } else {
            INSTANCE.taskHandler.postTaskDelayed(new TrackerReportTask(command), 0/*maybe run immediately*/);
        }
    }

    /**
     * 上报小型报错信息
     *
     * @param message ShortMessage
     */
    public static void reportShortMessage(ShortMessage message) {
        // Both checks fail fast with a log and queue nothing, so a message reported before init or
        // while offline is dropped.
        if (!SdkLauncher.isInitialized()) {
            LogFacade.error(TAG, "reportShortMessage failed due to logsdk init not complete");
            return;
        }
        boolean netOk = NetworkUtils.isNetworkAvailable(AppContext.getAppContext());
        if (!netOk) {
            LogFacade.error(TAG, "reportShortMessage failed due to network not ok");
            return;
        }
        INSTANCE.taskHandler.postTaskDelayed(new ShortMessageReportTask(message), 0/*maybe run immediately*/);
    }

    public void restoreUnfinishedUploads() {
        // Only the main process reloads the stored queue through this path.
        if (!AppInfo.isMainProcess(AppContext.getAppContext())) {
            LogFacade.error(TAG, "not main process, will not restoreUnfinishedUploads");
        } else {
            taskHandler.postTaskDelayed(new RestoreUnfinishedTask(this), 0/*maybe run immediately*/);
        }
    }

    @Override
    public void onNetworkChange(Intent intent) {
        // The broadcast is handed to the handler thread; the Wi-Fi check and throttling happen in
        // ConnectivityChangeTask.
        taskHandler.postTaskDelayed(new ConnectivityChangeTask(this, intent), 0/*maybe run immediately*/);
    }

    /**
     * 往上传任务的List中，异步插入一个上传任务 (在上传Handler线程中处理的)
     *
     * @param command 任务
     * @param listener 任务结果返回的监听回调
     * @param message 任务完结后回传的 Message
     * @param triggerUpload 是否上传
     */
    public void enqueueCommandAsync(PushCommand command, UploadListener listener, Message message, boolean triggerUpload) {
        LogFacade.info(TAG, "enqueueCommandAsync, uploadNow: " + triggerUpload);
        taskHandler.postTaskDelayed(new EnqueueCommandTask(this, command, listener, message, triggerUpload), 0);
    }

    /**
     * 往上传任务的List中，同步插入一个上传任务 (在调用线程中处理的)
     *
     * @param command 任务
     * @param listener 任务结果返回的监听回调
     * @param triggerUpload 是否上传
     */
    public void enqueueCommandSync(PushCommand command, UploadListener listener, boolean triggerUpload) {
        LogFacade.info(TAG, "enqueueCommandSync, uploadNow: " + triggerUpload);
        // Runs on the caller's thread and inserts at the head, so on Wi-Fi this command is the
        // first candidate chooseUpload takes.
        enqueueCommandInternal(command, /*headInsert*/true, listener, /*message*/null, triggerUpload);
    }

    /**
     * 从队列中取出指令，开启单个日志包上传任务
     */
    void triggerUploadInternal() {
        LogFacade.info(TAG, "triggerUploadInternal +++");

        // Before SDK init nothing is posted, and queued commands wait for a later trigger.
        boolean isInitializeOk = SdkLauncher.isInitialized();
        if (!isInitializeOk) {
            LogFacade.error(TAG, "sdk init not success yet, triggerUploadInternal failed");
            return;
        }
        synchronized (commandList) {
            if (commandList.isEmpty()) {
                LogFacade.debug(TAG, "mCommandList is empty, return");
                return;
            }
        }
        // The empty check above is only a quick exit; chooseUpload still handles an empty list by
        // returning null.
        LogWriter.post(new TriggerUploadTask(this));

        LogFacade.info(TAG, "triggerUploadInternal ---");
    }

    /**
     * 打包日志目录下文件和附件
     */
    void packLogsAndAttachments() {
        LogFacade.debug(TAG, "packLogsAndAttachments");
        synchronized (commandList) {
            Iterator it = commandList.iterator();
            while (it.hasNext()) {
                QueuedCommand command = (QueuedCommand) it.next();
                // A lastUploadTime below 0 marks a command not yet packed. The current time is
                // stamped and saved before collecting, so prepareUpload's own stamp is skipped for
                // it.
                if (command.config.lastUploadTime < 0) {
                    command.config.lastUploadTime = System.currentTimeMillis();
                    saveCommandList(commandList);
                    try {
                        File logHomeDir = LogFileManager.getLogHomeDir();
                        command.config.uploadFiles = LogFileManager.collectAttachments(
                                logHomeDir, command.config);
                    } catch (Exception e) {
                        // Removing through the iterator keeps the loop valid. The command is then
                        // saved out of storage and finished with status 3, which its listener
                        // receives as 1.
                        it.remove();
                        saveCommandList(commandList);
                        handleCommandLifeFinish(command, 3,
                                ResponseException.fromException(e));
                        // 不管是 collectAttachments 中的什么异常，都移动日志文件
                        File logHomeDir = LogFileManager.getLogHomeDir();
                        LogFileManager.moveAttachments(logHomeDir, command.config);
                    }
                }
            }
        }
    }

    /**
     * 准备待上传的队列，异步线程中处理
     */
    QueuedCommand prepareUpload() {
        LogFacade.info(TAG, "prepareUpload +++");

        // Maybe other thread started
        boolean upload = isUploadInProgress();
        // Only one upload runs at a time: while the flag set by executeUpload is on, this returns
        // null, and the trigger fired after the result is handled tries again.
        if (upload) {
            LogFacade.debug(TAG, "existing upload not finished yet, return");
            return null;
        }
        // Choose a upload command from command queue, command maybe null
        boolean wifiOk = NetworkUtils.isWifiConnected(AppContext.getAppContext());
        QueuedCommand chosenUpload = null;
        synchronized (commandList) {
            // Chosen under the lock, but the command stays in commandList; it is removed only when
            // its result is handled or collecting fails.
            chosenUpload = chooseUpload(commandList, wifiOk);
        }
        if (chosenUpload == null) {
            LogFacade.debug(TAG, "chosenUpload is null, return");
            setIsUploading(false); // Notify next upload process
            return null;
        }
        // Check network status
        boolean netOk = NetworkUtils.isNetworkAvailable(AppContext.getAppContext());
        if (!netOk) {
            LogFacade.debug(TAG, "network is not ok, return");
            setIsUploading(false);
            return null;
        }
        // Collects here when packing left uploadFiles empty, first stamping and saving
        // lastUploadTime if it is still below 0.
        if (CollectionUtils.isEmpty(chosenUpload.config.uploadFiles)) {
            try {
                if (chosenUpload.config.lastUploadTime < 0) {
                    chosenUpload.config.lastUploadTime = System.currentTimeMillis();
                    synchronized (commandList) {
                        saveCommandList(commandList);
                    }
                }
                File logHomeDir = LogFileManager.getLogHomeDir();
                chosenUpload.config.uploadFiles = LogFileManager.collectAttachments(
                        logHomeDir, chosenUpload.config);
            } catch (Exception e) {
                synchronized (commandList) {
                    commandList.remove(chosenUpload);
                    saveCommandList(commandList);
                    handleCommandLifeFinish(chosenUpload, 3,
                            ResponseException.fromException(e));

                    // 不管是 collectAttachments 中的什么异常，都移动日志文件
                    File logHomeDir = LogFileManager.getLogHomeDir();
                    LogFileManager.moveAttachments(logHomeDir, chosenUpload.config);
                }
                // Notify next upload process
                setIsUploading(false);
                // After the failed command is dropped, EVENT_TRIGGER_UPLOAD makes the handler
                // thread start over with the next queued command.
                taskHandler.sendMessage(UploadTaskHandler.EVENT_TRIGGER_UPLOAD);
                return null;
            }
        }

        LogFacade.info(TAG, "prepareUpload ---");
        return chosenUpload;
    }

    /**
     * 执行上传
     *
     * @param chosenUpload QueuedCommand
     */
    void executeUpload(QueuedCommand chosenUpload) {
        LogFacade.debug(TAG, "executeUpload, searchTag: " + chosenUpload.config.info +
                ", commandId: " + chosenUpload.config.id);
        // The flag is set before the upload task is posted, so a result handled at once on the
        // handler thread clears it after it was set. Failure paths before this point never set it.
        setIsUploading(true);
        // The posted FileUploadTask reports through UploadResultCallback, which sends the outcome
        // back to this handler as EVENT_HTTP_RESULT.
        taskHandler.postTaskDelayed(
                new FileUploadTask(chosenUpload, new UploadResultCallback(this, chosenUpload)),
                0/*maybe run immediately*/);
    }

    /**
     * 处理上传完成逻辑
     *
     * @param chosenUpload QueuedCommand
     * @param task TaskBase
     * @param taskStatus TaskStatus
     * @param result 返回结果，具体上传HTTP结果或网络错误
     */
    private void handleUploadResultInternal(QueuedCommand chosenUpload, TaskBase task,
                                            int taskStatus, String result) {
        LogFacade.info(TAG, "handleUploadResultInternal +++, taskStatus: "
                + taskStatus + ", result: " + result + ", commandId: " + chosenUpload.config.id);
        // Files are handled by status before the queue is touched: status 6 moves the attachments,
        // 2 deletes them, and every other status leaves them in place.
        switch (taskStatus) {
            case 6:
                LogFileManager.moveAttachments(
                        LogFileManager.getLogHomeDir(), chosenUpload.config);
                break;
            case 2:
                LogFileManager.deleteAttachments(
                        LogFileManager.getLogHomeDir(), chosenUpload.config);
                break;
            default:
                break;
        }
        // LogWriter is unpaused on every result, success or failure.
        LogWriter.setPaused(false);

        // Statuses 2, 4 and 6 end the command: it is removed, saved out and reported to its
        // listener and message. If the queue is already empty, removal and notification are both
        // skipped.
        if (taskStatus == 2 || taskStatus == 4 ||
                taskStatus == 6) { // Upload finished
            synchronized (commandList) {
                if (commandList.size() > 0) {
                    commandList.remove(chosenUpload);
                    saveCommandList(commandList);
                    handleCommandLifeFinish(chosenUpload, taskStatus, result);
                }
            }
        } else { // Upload failed
            synchronized (commandList) {
                if (commandList.size() > 0) {
                    // Each command gets one retry. A command with retryCount 0 is bumped to 1 and
                    // moved to the tail. A command that fails with retryCount 1 or more is dropped,
                    // and its attachments are moved.
                    if (chosenUpload.config.retryCount >= 1) {
                        commandList.remove(chosenUpload);
                        saveCommandList(commandList);
                        handleCommandLifeFinish(chosenUpload, taskStatus, result);
                        LogFileManager.moveAttachments(
                                LogFileManager.getLogHomeDir(), chosenUpload.config);
                    } else {
                        LogFacade.debug(TAG, "mRetryTimes: " + chosenUpload.config.retryCount);
                        chosenUpload.config.retryCount++;
                        commandList.remove(chosenUpload);
                        // The bumped retryCount is saved with the list, so the single retry
                        // survives a restart.
                        CollectionUtils.addLimited(commandList, chosenUpload, 60);
                        saveCommandList(commandList);
                    }
                }
            }
        }
        // Set uploading false and trigger next upload
        setIsUploading(false);
        // The flag is cleared first so the upload triggered next is not refused by prepareUpload's
        // in-progress check.
        triggerUploadInternal();

        LogFacade.info(TAG, "handleUploadResultInternal ---");
    }

    /**
     * 在上传任务线程中处理，单个上传指令完结结果返回
     *
     * @param chosenUpload QueuedCommand
     * @param event 结果状态，2 表示成功
     * @param responseMessage 返回数据，包含code和msg
     */
    private static void handleCommandLifeFinish(QueuedCommand chosenUpload, int event,
                                                String responseMessage) {
        LogFacade.error(TAG, "handleCommandLifeFinish +++, status: " + event +
                ", result: " + responseMessage + ", commandId: " + chosenUpload.config.id);

        // 通知 对方 任务上传结果
        if (chosenUpload.listener != null) {
            // The listener sees 2 only for status 2 and 1 for any other status, so 4, 6 and 3 all
            // arrive as 1. The message copy carries the raw status in arg1 instead.
            chosenUpload.listener.onUploadResult(
                    (event == 2) ? 2 : 1,
                    responseMessage);
        }

        // 和个打包日志上传的Message返回
        resendMessage(event, chosenUpload.message);

        // The response code and text are parsed into the command's config, which is then sent on
        // as a debug report; reportDebugMessage only logs and drops it when offline.
        chosenUpload.config.resultCode = ResponseParser.parseResponseCode(responseMessage);
        chosenUpload.config.resultMsg = ResponseParser.parseResponseMsg(responseMessage);
        UploadManager.reportDebugMessage(chosenUpload.config);

        LogFacade.error(TAG, "handleCommandLifeFinish ---");
    }

    /*******************************************************
     * Helper Methods
     */

    /**
     * 判断当前是否在上传
     *
     * @return boolean
     */
    private boolean isUploadInProgress() {
        return uploading.get();
    }

    /**
     * 设置当前是否在上传
     *
     * @param isUploading boolean
     */
    private void setIsUploading(boolean isUploading) {
        LogFacade.debug(TAG, "setIsUploading, " + isUploading);
        uploading.set(isUploading);
    }

    private static void modifyUploadLogLevelMask(PushCommand command) {
        boolean isCrash = TextUtils.equals("crash_info", command.info);
        // 非崩溃日志且插件 3 在用、指令类型不是 10 时，收窄日志级别掩码
        if (!isCrash && PluginManager.INSTANCE.isPluginInUse(3)) {
            if (command.configFlags != 10) {
                // Keeps only the logLevel bits also set in 0x5e; for example, 0xff becomes 0x5e
                // and 0x21 becomes 0x00.
                command.logLevel = command.logLevel & 0x5e;
            }
        }
        LogFacade.debug(TAG, "modifyUploadLogLevelMask, " + command.logLevel);
    }

    /**
     * 往上传任务的List中，插入一个上传任务
     *
     * @param command 任务
     * @param topInsert 是否插在队列头部，还是尾部
     * @param listener 任务结果返回的监听回调
     * @param message 任务完结后回传的 Message
     * @param uploadNow 是否上传
     */
    final void enqueueCommandInternal(
            PushCommand command, boolean topInsert, UploadListener listener,
            Message message, boolean uploadNow) {
        LogFacade.info(TAG, "enqueueCommand, commandId: " + command.id +
                ", insertAtHead: " + topInsert);
        // The caller's PushCommand is modified in place before it is wrapped.
        modifyUploadLogLevelMask(command);
        QueuedCommand queuedCommand = new QueuedCommand(command);
        queuedCommand.listener = listener;
        queuedCommand.message = message;
        synchronized (commandList) {
            // Index 0 inserts at the head and -1 appends at the tail, with a limit of 60 passed to
            // addLimited. The list is saved at once so the new command persists.
            CollectionUtils.addLimited(commandList, topInsert ? 0 : -1,
                    queuedCommand, 60);
            saveCommandList(commandList);
        }
        // When uploadNow is false the command only waits in the queue for some later trigger.
        if (uploadNow) {
            taskHandler.sendMessage(UploadTaskHandler.EVENT_TRIGGER_UPLOAD);
        }
    }

    /*******************************************************
     * Static repository methods
     */

    /**
     * For Persistence
     */
    static void saveCommandList(List commands) {
        // Each call here that passes commandList is made under its lock, because serializing
        // iterates the list.
        String str = "";
        try {
            str = QueuedCommandParser.serializeCommands(commands);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the caller's list is emptied and the empty string is stored, so
            // every pending command is dropped both in memory and in storage.
            commands.clear();
        }
        LocalStore.saveUploadCommands(str);
        LogFacade.debug(TAG, "saveCommandList, " + str.length());
    }

    /**
     * 上传日志之前加载用户的上传命令队列(磁盘读取)
     */
    static List loadCommandList() {
        List outList = new ArrayList();
        String str = LocalStore.loadUploadCommands();
        if (str != null) {
            // Splits on '|' into at most 60 pieces, and a positive limit keeps trailing empty
            // strings: "a|b|" gives "a", "b" and "", and parseCommand later drops the empty piece
            // by returning null. A null stored value yields an empty list.
            Collections.addAll(outList, str.split("\\|", 60));
        }
        return outList;
    }

    /**
     * 在Handle的线程中处理
     *
     * @param msg Message
     * @return false
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the upload handler thread. EVENT_HTTP_RESULT is acted on only for a four-element
        // array, matching what UploadResultCallback sends; anything else is ignored. Returning
        // false lets Handler.handleMessage run as well, which does nothing for a plain Handler.
        switch (msg.what) {
            case UploadTaskHandler.EVENT_TRIGGER_UPLOAD:
                triggerUploadInternal();
                break;
            case UploadTaskHandler.EVENT_HTTP_RESULT:
                Object obj = msg.obj;
                if (obj instanceof Object[]) {
                    Object[] arr = (Object[]) obj;
                    if (arr.length == 4) {
                        QueuedCommand chosenUpload = (QueuedCommand) arr[0];
                        TaskBase task = (TaskBase) arr[1];
                        int taskStatus = (Integer) arr[2];
                        String result = (String) arr[3];
                        handleUploadResultInternal(chosenUpload, task, taskStatus, result);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}
