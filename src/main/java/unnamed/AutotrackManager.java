/*
 * Holds one process-wide on/off switch, on until turned off, behind a single shared instance.
 */
package unnamed;

/**
 * Keeps the automatic tracking switch of the app.
 */
public class AutotrackManager {

    private static final AutotrackManager INSTANCE = new AutotrackManager();

    /**
     * volatile so a change made on one thread is seen by readers on others.
     */
    private volatile boolean enabled = true;

    public static AutotrackManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
