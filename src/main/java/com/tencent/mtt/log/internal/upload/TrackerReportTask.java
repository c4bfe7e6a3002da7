/*
 * Reports the outcome of a PushCommand as a tracker message. performReport gathers host identity,
 * the command's text, flags, filter, zip size, result code and message into headers. It sends them
 * with a MessageReportCallback, which resends on failure.
 */
package com.tencent.mtt.log.internal.upload;

import com.tencent.mtt.log.internal.HostManager;
import com.tencent.mtt.log.internal.push.PushCommand;

import java.util.HashMap;
import java.util.Map;

class TrackerReportTask extends MessageReportTask {
    private final PushCommand config;

    TrackerReportTask(PushCommand config) {
        this.config = config;
    }

    @Override
    void performReport() {
        Map<String, String> headerInfoMap = new HashMap<>();
        headerInfoMap.put("guid", HostManager.INSTANCE.getGuid());
        headerInfoMap.put("project", HostManager.INSTANCE.getPackageName());
        headerInfoMap.put("type", "logsdk_client_tracker");
        headerInfoMap.put("version", HostManager.INSTANCE.getVersion());
        headerInfoMap.put("message", this.config.toString());
        headerInfoMap.put("cmdfrom", String.valueOf(this.config.configFlags));
        headerInfoMap.put("cmdfilter", this.config.info);
        // filesize is the zipSize that FileUploadTask stored on the command; resultCode and
        // resultMsg are read as they stand on it.
        headerInfoMap.put("filesize", String.valueOf(this.config.zipSize));
        headerInfoMap.put("resultcode", String.valueOf(this.config.resultCode));
        headerInfoMap.put("resultmsg", this.config.resultMsg);
        // sendReport drops null values such as a missing resultMsg; a failed report is resent
        // through the callback.
        sendReport(new MessageReportCallback("https://report.example/debugupload", headerInfoMap));
    }
}
