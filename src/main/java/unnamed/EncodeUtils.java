/*
 * Base64-encodes bytes with the standard Java encoder, padded and without line breaks.
 */
package unnamed;

import java.util.Base64;

public class EncodeUtils {
    /**
     * Base64 text of the bytes; null gives an empty text.
     */
    public static String encode(byte[] data) {
        return data == null ? "" : Base64.getEncoder().encodeToString(data);
    }
}
