/*
 * Relays the IM SDK's result of clearing a conversation's red point to an optional callback,
 * wrapping SDK errors in ImError and logging each outcome.
 */
package unnamed;

import com.alibaba.android.ark.AIMConvServiceCompleteListener;
import com.alibaba.android.ark.AIMError;

/** Answers a clear of the red point to its callback; its log lines start with the prefix set. */
public class ClearRedPointListener extends AIMConvServiceCompleteListener {
    private static final String TAG = "ClearRedPointListener";

    private final CompletionCallback callback;
    /**
     * Empty by default, so log lines carry no prefix until setLogPrefix is called.
     */
    private String logPrefix = "";

    public ClearRedPointListener(CompletionCallback callback) {
        this.callback = callback;
    }

    public void setLogPrefix(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    @Override
    public void OnSuccess() {
        Logger.debug(TAG, logPrefix + "red point cleared");
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void OnFailure(AIMError error) {
        // The callback is told before the error is logged; with a null callback the failure is
        // only logged.
        if (callback != null) {
            callback.onFailure(new ImError(error));
        }
        Logger.error(TAG, logPrefix + "clear red point fail, " + error);
    }
}
