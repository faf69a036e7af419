/*
 * Adapter from the IM SDK's completion listener to a CompletionCallback for an extension update;
 * the callback may be null.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMsgServiceCompleteListener;

/** Answers a local extension update to its callback. */
public class UpdateExtensionListener extends AIMMsgServiceCompleteListener {
    private static final String TAG = "UpdateExtensionListener";

    private final CompletionCallback callback;

    public UpdateExtensionListener(CompletionCallback callback) {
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
            // The SDK error is wrapped as an ImError, and the failure is logged even when no
            // callback was given.
            callback.onFailure(new ImError(error));
        }
        Logger.error(TAG, "update local extension fail, " + error);
    }
}
