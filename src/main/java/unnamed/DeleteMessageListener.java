/*
 * Adapts the IM SDK's delete results to one CompletionCallback as a pair: this listener answers
 * the remote delete, and the inner listener from getLocalListener answers the device delete.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMsgServiceCompleteListener;

/**
 * Answers a delete to its callback. Ids without a mid are deleted on the device only, through the
 * local listener: that one answers the callback only when no remote delete follows (local only).
 */
public class DeleteMessageListener extends AIMMsgServiceCompleteListener {
    private static final String TAG = "DeleteMessageListener";

    private final CompletionCallback callback;
    /**
     * Must be set before the local delete completes, because the inner listener reads it only when
     * it is called back.
     */
    private boolean localOnly;

    public DeleteMessageListener(CompletionCallback callback) {
        this.callback = callback;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    public AIMMsgServiceCompleteListener getLocalListener() {
        // Each call makes a new inner listener bound to this one, sharing its localOnly flag and
        // callback.
        return new AIMMsgServiceCompleteListener() {
            @Override
            public void OnSuccess() {
                // When a remote delete follows, a local success stays silent, so the callback is
                // answered once, by the remote result.
                if (localOnly) {
                    DeleteMessageListener.this.OnSuccess();
                }
            }

            @Override
            public void OnFailure(AIMError error) {
                if (localOnly) {
                    DeleteMessageListener.this.OnFailure(error);
                } else {
                    // When a remote delete follows, a local failure is only logged, and the remote
                    // result answers the callback.
                    Logger.error(TAG, "delete local messages fail, " + error);
                }
            }
        };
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
            callback.onFailure(new ImError(error));
        }
        Logger.error(TAG, "delete messages fail, " + error);
    }
}
