/*
 * Receives the outcome of an IM job that returns no data.
 */
package unnamed;

public interface CompletionCallback {
    void onSuccess();

    void onFailure(ImError error);
}
