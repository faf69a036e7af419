/*
 * Static text helpers.
 */
package unnamed;

import androidx.annotation.Nullable;

public class StringUtils {

    /**
     * Trims the text; null, empty and blank text give null.
     */
    @Nullable
    public static String normalize(@Nullable String str) {
        if (str == null) {
            return null;
        }
        // trim removes leading and trailing whitespace, so " a " gives "a" and " " gives null.
        str = str.trim();
        return str.isEmpty() ? null : str;
    }
}
