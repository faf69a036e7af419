/*
 * One shared executor for background work, created eagerly with the class.
 */
package com.amap.sctx.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's short background jobs (requests, log uploads) on a shared pool of daemon threads.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    /**
     * A cached pool creates a thread when none is idle and reuses idle ones, with no upper limit;
     * daemon threads do not keep the process alive, and every thread is named "sctx-task".
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "sctx-task");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
