package unnamed;

/**
 * A job for TaskScheduler.
 */
public abstract class ScheduledTask implements Runnable {
}
