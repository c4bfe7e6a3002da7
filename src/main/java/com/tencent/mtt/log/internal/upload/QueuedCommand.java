/*
 * Wraps a PushCommand with its creation time, an optional UploadListener and Message, and tells
 * whether the command has outlived its eventHoursLimit.
 */
package com.tencent.mtt.log.internal.upload;

import android.os.Message;

import com.tencent.mtt.log.internal.push.PushCommand;
import com.tencent.mtt.log.internal.logging.LogFacade;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import logsdk.base.common.core.model.UploadListener;
import shared.foundation.common.base.util.Checks;

class QueuedCommand {
    public final PushCommand config;
    /**
     * Set when the object is built; isExpired measures from this time.
     */
    public Date createdTime = new Date();
    public UploadListener listener;
    public Message message;

    /**
     * Expired once createdTime plus eventHoursLimit hours is before now: created at 10:00 with a
     * limit of 24, it expires just after 10:00 the next day, and a limit of 0 expires as soon as
     * any time passes.
     */
    boolean isExpired() {
        GregorianCalendar lastDate = new GregorianCalendar();
        lastDate.setTime(this.createdTime);
        // add carries over into the date.
        lastDate.add(Calendar.HOUR_OF_DAY, this.config.eventHoursLimit);
        boolean expired = lastDate.getTime().before(new Date());
        if (expired) {
            LogFacade.info("LOGSDK_QueuedCommand", "command expired: searchTag: " + this.config.info);
        }
        return expired;
    }

    QueuedCommand(PushCommand pushCommand) {
        Checks.notNull(pushCommand);
        this.config = pushCommand;
    }
}
