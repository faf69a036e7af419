/*
 * Adapter from the IM SDK's completion listener to a CompletionCallback for one recall; the
 * callback may be null.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMsgServiceCompleteListener;

/** Answers a recall to its callback. */
public class RecallListener extends AIMMsgServiceCompleteListener {
    private static final String TAG = "RecallListener";

    private final CompletionCallback callback;

    public RecallListener(CompletionCallback callback) {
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
        // The SDK error is wrapped as an ImError, and the failure is logged whether or not a
        // callback was given.
        if (callback != null) {
            callback.onFailure(new ImError(error));
        }
        Logger.error(TAG, "recall fail, " + error);
    }
}
