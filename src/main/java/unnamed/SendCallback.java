/*
 * A send's outcome: the sent message as a ConvMessage, or an ImError.
 */
package unnamed;

public interface SendCallback {
    void onSuccess(ConvMessage message);

    void onFailure(ImError error);
}
