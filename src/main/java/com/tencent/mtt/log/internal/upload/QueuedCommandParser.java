/*
 * Converts the upload queue to and from the single string kept in LocalStore. serializeCommands
 * writes every queued command as one record, and parseCommand rebuilds one QueuedCommand from one
 * record split out by UploadManager.loadCommandList. Only the config text, configFlags,
 * retryCount, created time and lastUploadTime survive the round trip. Listener and message are not
 * stored, so restored commands have neither.
 */
package com.tencent.mtt.log.internal.upload;

import android.text.TextUtils;

import com.tencent.mtt.log.internal.push.PushCommand;
import com.tencent.mtt.log.internal.push.PushCommandParser;
import com.tencent.mtt.log.internal.logging.LogFacade;

import sdk.host.common.base.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 用于队列指令(QueuedCommand)的序列化、反序列化
 */
class QueuedCommandParser {

    /**
     * 将 QueuedCommand 序列化成 String 串
     *
     * @param commands QueuedCommand列表
     * @return command串
     */
    static String serializeCommands(List commands) {
        // Record format per command: config text, configFlags, retryCount, created date and
        // lastUploadTime, joined by ';' and ended by '|'. No field may contain ';' or '|', because
        // parseCommand splits on exactly these characters.
        StringBuilder sb = new StringBuilder();
        // The list is raw, so each element is cast here, and an element that is not a
        // QueuedCommand throws ClassCastException.
        for (QueuedCommand command : (List<QueuedCommand>)commands) {
            sb.append(command.config.toString());
            sb.append(";");
            sb.append(command.config.configFlags);
            sb.append(";");
            sb.append(command.config.retryCount);
            sb.append(";");
            sb.append(DateUtil.format(command.createdTime));
            sb.append(";");
            sb.append(command.config.lastUploadTime);
            sb.append("|");
        }
        return sb.toString();
    }

    /**
     * 将 QueuedCommand序列化String 反序列化成 QueuedCommand
     *
     * @param serialized 序列化字符串
     * @return QueuedCommand
     */
    static QueuedCommand parseCommand(String serialized) {
        if (TextUtils.isEmpty(serialized)) {
            return null;
        }
        // Strips the record terminator; this removes every '|' in the string, not only the last
        // one.
        if (serialized.endsWith("|")) {
            serialized = serialized.replace("|", "");
        }
        String[] fields = serialized.split(";");
        QueuedCommand command = null;
        // Any other field count yields null, and so does any parse failure caught below. For
        // example, a record whose fields after the config text are 3, 0, a DateUtil-formatted date
        // and -1 gives configFlags 3, retryCount 0 and lastUploadTime -1, which
        // packLogsAndAttachments treats as not yet packed.
        if (fields.length == 5) {
            try {
                PushCommand pushCommand = PushCommandParser.parse(fields[0]);
                int configFlags = Integer.parseInt(fields[1]);
                int retryCount = Integer.parseInt(fields[2]);
                long lastUploadTime = Long.parseLong(fields[4]);
                Date createdTime = DateUtil.parse(fields[3]);

                pushCommand.lastUploadTime = lastUploadTime;
                pushCommand.configFlags = configFlags;
                pushCommand.retryCount = retryCount;

                command = new QueuedCommand(pushCommand);
                command.createdTime = createdTime;
            } catch (Throwable th) {
                LogFacade.errorWithThrowable(
                        "LOGSDK_QueuedCommandParser", "parseQueuedCommand failed: ", th);
            }
        }
        return command;
    }
}
