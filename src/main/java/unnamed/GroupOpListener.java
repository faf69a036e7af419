/*
 * Relays the result of any group change from the IM SDK to an optional GroupCallback, wrapping
 * errors in ImError.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMGroupServiceCompleteListener;

/** Answers a group change to its callback. */
public class GroupOpListener extends AIMGroupServiceCompleteListener {
    private static final String TAG = "GroupOpListener";

    private final GroupCallback callback;

    public GroupOpListener(GroupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void OnFailure(AIMError error) {
        if (callback != null) {
            // The callback hears of the failure first; the failure is then logged whether or not a
            // callback was given.
            callback.onFailure(new ImError(error));
        }
        Logger.error(TAG, "group op fail, " + error);
    }
}
