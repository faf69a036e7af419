/*
 * Maps this package's message kinds onto the IM SDK's send message, copying the one payload field
 * each kind uses and building the receiver list.
 */
package unnamed;

import com.alibaba.android.ark.AIMMsgContent;
import com.alibaba.android.ark.AIMMsgSendMessage;
import com.alibaba.android.ark.AIMUserId;

import java.util.ArrayList;

public final class MessageBuilder {

    private MessageBuilder() {
    }

    /** The IM SDK's message to send for a message of any kind; receiver is null in a group. */
    public static AIMMsgSendMessage buildSendMessage(BaseMessage message, AIMUserId receiver, String cid) {
        // The SDK content is created from the numeric value of the message's content type.
        AIMMsgContent content = new AIMMsgContent(message.getContentType().getValue());
        // A kind that matches none of these branches is sent with its type value alone and no
        // payload.
        if (message instanceof TextMessage) {
            content.text = ((TextMessage) message).getText();
        } else if (message instanceof ImageMessage) {
            content.localPath = ((ImageMessage) message).getImageLocalPath();
        } else if (message instanceof AudioMessage) {
            content.localPath = ((AudioMessage) message).getLocalPath();
        } else if (message instanceof GeoMessage) {
            GeoMessage geo = (GeoMessage) message;
            content.localPath = geo.getLocalImagePath();
            content.latitude = geo.getLatitude();
            content.longitude = geo.getLongitude();
        } else if (message instanceof CustomMessage) {
            content.binaryData = ((CustomMessage) message).getBinaryData();
        }
        // A null receiver, as in a group, leaves the list empty; otherwise the list holds that one
        // user.
        ArrayList<AIMUserId> receivers = new ArrayList<>();
        if (receiver != null) {
            receivers.add(receiver);
        }
        return new AIMMsgSendMessage(cid, content, receivers);
    }
}
