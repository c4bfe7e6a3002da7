package com.tencent.mtt.log.internal.task;

import android.os.Process;

class PriorityThread extends Thread {
    PriorityThread(NamedThreadFactory namedThreadFactory, Runnable target, String name) {
        super(target, name);
    }

    @Override
    public void run() {
        // The priority applies to the calling thread, so it is set here inside run.
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        super.run();
    }
}
