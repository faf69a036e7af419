/*
 * Bridges the IM SDK's send listener to a SendCallback, which may be null.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgSendMessageListener;

/** Answers a send to its callback, and keeps the sent message's mid in the MidCache. */
public class SendListener extends AIMMsgSendMessageListener {
    private static final String TAG = "SendListener";

    private final SendCallback callback;

    public SendListener(SendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess(AIMMessage message) {
        // The mid goes into MidCache before the callback runs, so code reacting to the success can
        // already find the server mid by its local id.
        MidCache.getInstance().getMidMap().put(message.localid, message.mid);
        if (callback != null) {
            callback.onSuccess(new ConvMessage(message));
        }
    }

    @Override
    public void OnFailure(AIMError error) {
        // A failure stores nothing and is logged even when there is no callback.
        if (callback != null) {
            callback.onFailure(new ImError(error));
        }
        Logger.error(TAG, "send fail, " + error);
    }
}
