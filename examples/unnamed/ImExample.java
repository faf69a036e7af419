/*
 * Walks an IM conversation from the caller's side. It logs in as driver-7 and builds a single-type
 * conversation with rider-3 by hand, with a cid that joins the two user IDs. It then sends two
 * texts and a geo message, each with a callback that prints the message ID and mid. It loads up to
 * 20 messages and prints each as JSON. Last, it logs in as rider-3 and prints the same
 * conversation as the IM service set returns it for that cid.
 */
package unnamed;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IM conversation as a caller uses it: logs in, opens a chat, sends, loads the messages back and prints them. */
@RunWith(RobolectricTestRunner.class)
public class ImExample {

    @Test
    public void run() throws Exception {
        ImManager.getInstance().login("driver-7");
        IMConversation conv = new IMConversation();
        conv.cid = "driver-7:rider-3";
        conv.convType = ConvType.CONV_TYPE_SINGLE;
        conv.peerUid = "rider-3";

        SendCallback printSent = new SendCallback() {
            @Override
            public void onSuccess(ConvMessage message) {
                System.out.println("sent " + message.messageId + " as mid " + message.mid);
            }

            @Override
            public void onFailure(ImError error) {
                System.out.println("send failed: " + error);
            }
        };
        // The three sends go out back to back without waiting for their callbacks.
        conv.sendTextMessage(new TextMessage("On my way, 5 minutes."), null, printSent);
        conv.sendGeoMessage(new GeoMessage("/sdcard/map.png", 39.9087, 116.3975), null, printSent);
        conv.sendTextMessage(new TextMessage("I am at the north gate."), null, printSent);

        // Called right after the sends, so what comes back depends on how many of them have
        // completed by then.
        conv.loadMessages(-1, 20, new MessageListCallback() {
            @Override
            public void onSuccess(ArrayList<ConvMessage> messages, boolean hasMore) {
                for (ConvMessage m : messages) {
                    // A message whose JSON conversion throws is printed as its exception, so the
                    // rest of the list still prints.
                    try {
                        System.out.println(m.toJSONObject());
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
                System.out.println("more: " + hasMore);
            }

            @Override
            public void onFailure(ImError error) {
                System.out.println("load failed: " + error);
            }
        });

        // the rider's side: the conversation as the IM SDK keeps it for them
        ImManager.getInstance().login("rider-3");
        // The conversation is looked up again by the same cid, through the service set of the user
        // logged in on the line above.
        IMConversation riders = new IMConversation(
                ImManager.getInstance().getServiceSet().convService.GetConversation(conv.cid));
        System.out.println("rider-3 sees: " + riders.toJSONObject());
    }
}
