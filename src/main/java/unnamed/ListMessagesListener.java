/*
 * Turns each SDK message of a page into a ConvMessage and, along the way, records localid-to-mid
 * pairs in a map shared with its owner; the cursor appears only in log lines.
 */
package unnamed;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgListPreviousMsgsListener;

import java.util.ArrayList;
import java.util.Map;

/** Answers a page of messages to its callback, and keeps each message's mid in the conversation's map. */
public class ListMessagesListener extends AIMMsgListPreviousMsgsListener {
    private static final String TAG = "ListMessagesListener";

    /**
     * Owned by the caller and written on each page, so later lookups by local id find the server
     * id.
     */
    private final Map<String, String> midMap;
    private final MessageListCallback callback;
    /**
     * Set by the caller before listing; it appears only in log text.
     */
    private long cursor;

    public ListMessagesListener(Map<String, String> midMap, MessageListCallback callback) {
        this.midMap = midMap;
        this.callback = callback;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    @Override
    public void OnSuccess(ArrayList<AIMMessage> messages, boolean hasMore) {
        ArrayList<ConvMessage> list = new ArrayList<>();
        for (AIMMessage message : messages) {
            // Messages without a mid are left out of the map but still listed.
            if (message.mid != null) {
                midMap.put(message.localid, message.mid);
            }
            list.add(new ConvMessage(message));
        }
        Logger.debug(TAG, "list messages before " + cursor + ": " + list.size() + ", hasMore: " + hasMore);
        if (callback != null) {
            callback.onSuccess(list, hasMore);
        }
    }

    @Override
    public void OnFailure(AIMError error) {
        if (callback != null) {
            callback.onFailure(new ImError(error));
        }
        Logger.error(TAG, "list messages before " + cursor + " fail, " + error);
    }
}
