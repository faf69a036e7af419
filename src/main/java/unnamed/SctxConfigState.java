/*
 * Process-wide flag that starts false; volatile makes a set on one thread visible to reads on any
 * other without locking.
 */
package unnamed;

/**
 * Whether the sctxConfig push has been applied in this process.
 */
public class SctxConfigState {

    private static final SctxConfigState INSTANCE = new SctxConfigState();

    private volatile boolean applied;

    public static SctxConfigState getInstance() {
        return INSTANCE;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }
}
