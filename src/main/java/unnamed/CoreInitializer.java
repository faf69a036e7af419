/*
 * Keeps the first call's settings in static fields, guarded by the class lock.
 */
package unnamed;

/**
 * One-time setup of the SDK core, done by the first controller of the process: its tick interval
 * (ms), its role (driver or passenger) and two option values. Later calls keep the first settings.
 */
public class CoreInitializer {
    private static boolean initialized;
    private static int interval;
    private static boolean driver;
    private static int option1;
    private static int option2;

    public static synchronized void init(int intervalMillis, boolean isDriver, int first, int second) {
        // The check and the writes happen under one lock, so two controllers starting at once
        // still apply only one set of values.
        if (initialized) {
            return;
        }
        interval = intervalMillis;
        driver = isDriver;
        option1 = first;
        option2 = second;
        initialized = true;
    }
}
