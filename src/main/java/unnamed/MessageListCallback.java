/*
 * A message query's result: the messages with a hasMore flag, or an ImError.
 */
package unnamed;

import java.util.ArrayList;

public interface MessageListCallback {
    void onSuccess(ArrayList<ConvMessage> messages, boolean hasMore);

    void onFailure(ImError error);
}
