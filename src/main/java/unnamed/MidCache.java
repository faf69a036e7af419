/*
 * Singleton map that SendListener fills after each successful send.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Local message id to server mid of every message sent, for any conversation object to find. */
public class MidCache {

    private static final MidCache INSTANCE = new MidCache();

    /**
     * Concurrent, so callback threads and readers share it without locks; null keys and null
     * values are rejected.
     */
    private final Map<String, String> midMap = new ConcurrentHashMap<>();

    public static MidCache getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getMidMap() {
        return midMap;
    }
}
