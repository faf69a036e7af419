package unnamed;

import java.util.HashMap;

/**
 * The request headers that a long link sends when it connects.
 */
public class HeaderMap extends HashMap<String, String> {
}
