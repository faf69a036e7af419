/*
 * Carries an IM failure's code and reason, taken from the SDK error or given directly.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;

/** An IM job's failure: a code and its reason. */
public class ImError {
    public final int code;
    public final String reason;

    public ImError(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public ImError(AIMError error) {
        this(error.code, error.reason);
    }

    @Override
    public String toString() {
        // Prints as, for example, ImError{3, timeout}.
        return "ImError{" + code + ", " + reason + "}";
    }
}
