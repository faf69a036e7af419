/*
 * Builds the sorted parameter string that requests sign.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public class ParamUtils {
    /**
     * "k1=v1&k2=v2" in key order, with raw values (null as empty): the text that a request signs.
     */
    public static String joinParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts by key, so {b=2, a=null} gives a=&b=2 whatever the input order,
        // and an empty map gives the empty string.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }
}
