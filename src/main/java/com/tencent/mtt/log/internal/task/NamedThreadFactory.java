/*
 * Builds PriorityThread instances named name-pool-thread-N, where N counts up from 1 for each
 * factory, and makes sure none is a daemon thread.
 */
package com.tencent.mtt.log.internal.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
    public String name = null;
    /**
     * Atomic, so concurrent newThread calls get distinct numbers.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        PriorityThread thread = new PriorityThread(this, r, this.name + "-pool" + '-' + "thread" + '-' + this.threadCounter.getAndIncrement());
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        return thread;
    }
}
