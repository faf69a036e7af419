/*
 * Static registry keyed by Class; registering a type again replaces the earlier service.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the services registered at app start, one instance per type.
 */
public final class ServiceLocator {

    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public static <T> T get(Class<T> type) {
        // An unregistered type gives null; cast throws if the stored object is not of that type.
        return type.cast(services.get(type));
    }
}
