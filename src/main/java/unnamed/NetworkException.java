/*
 * Checked exception whose message is read back through getErrorMessage.
 */
package unnamed;

/**
 * A request that did not get an answer: a fixed message per kind of failure, and the cause's detail.
 */
public class NetworkException extends Exception {
    private final String errorDetail;

    public NetworkException(String message, String detail) {
        super(message);
        // A null detail becomes the empty string, so getErrorDetail never returns null.
        this.errorDetail = detail == null ? "" : detail;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
