/*
 * Singleton front for a shared thread pool that runs tasks in the background.
 */
package com.brilavan.core.common.task;

import com.brilavan.core.common.pattern.SingletonParent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class TaskManager extends SingletonParent {
    /**
     * A cached pool starts a new thread when none is idle, so tasks run without waiting on each
     * other.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskManager getInstance() {
        return getInstance(TaskManager.class);
    }

    public void runProxy(Runnable runnable) {
        executor.execute(runnable);
    }
}
