package com.tencent.mtt.log.internal.task;

import android.os.Process;

class PriorityThread extends Thread {
    PriorityThread(NamedThreadFactory namedThreadFactory, Runnable target, String name) {
        super(target, name);
    }

    @Override
    public void run() {
        // Priority 19 is Android's lowest, and it applies to the calling thread, so it is set here
        // inside run.
        Process.setThreadPriority(19);
        super.run();
    }
}
