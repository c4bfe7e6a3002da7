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

    @Override // com.tencent.mtt.log.internal.upload.MessageReportTask
    void performReport() {
        // Fields go out under report names unlike their source fields: createTime as filesize,
        // uploadCount as resultcode, tag as resultmsg.
        Map<String, String> headerInfoMap = new HashMap<>();
        headerInfoMap.put("guid", HostManager.INSTANCE.getGuid());
        headerInfoMap.put("project", HostManager.INSTANCE.getPackageName());
        headerInfoMap.put("type", "logsdk_client_tracker");
        headerInfoMap.put("version", HostManager.INSTANCE.getVersion());
        headerInfoMap.put("message", this.config.toString());
        headerInfoMap.put("cmdfrom", String.valueOf(this.config.configFlags));
        headerInfoMap.put("cmdfilter", this.config.info);
        headerInfoMap.put("filesize", String.valueOf(this.config.createTime));
        headerInfoMap.put("resultcode", String.valueOf(this.config.uploadCount));
        headerInfoMap.put("resultmsg", this.config.tag);
        // sendReport drops null values such as a missing tag; a failed report is resent through
        // the callback.
        sendReport(new MessageReportCallback("https://report.example/debugupload", headerInfoMap));
    }
}
