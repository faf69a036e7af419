/*
 * Adds nothing to SendListener, so a successful resend also records its mid.
 */
package unnamed;

/** Answers a resend as a send. */
public class ResendListener extends SendListener {

    public ResendListener(SendCallback callback) {
        super(callback);
    }
}
