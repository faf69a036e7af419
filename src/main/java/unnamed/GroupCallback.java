/*
 * Receives the outcome of a group change that returns no data.
 */
package unnamed;

public interface GroupCallback {
    void onSuccess();

    void onFailure(ImError error);
}
