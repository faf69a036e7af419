/*
 * Singleton that runs tasks in submission order on one thread, so a slow task holds up every task
 * queued behind it.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs scheduled tasks one after another on a single daemon thread.
 */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    /**
     * The factory names the thread and makes it a daemon, so a waiting queue does not keep the JVM
     * alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread t = new Thread(runnable, "sctx-scheduler");
        t.setDaemon(true);
        return t;
    });

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void submit(ScheduledTask task) {
        executor.execute(task);
    }
}
