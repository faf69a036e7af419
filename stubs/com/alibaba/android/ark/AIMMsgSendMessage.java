// Stand-in for the IM SDK's message to send: conversation, content, receivers and extension.
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.Map;

public class AIMMsgSendMessage {
    public String cid;
    public AIMMsgContent content;
    public ArrayList<AIMUserId> receivers;
    public Map<String, String> extension;

    public AIMMsgSendMessage(String cid, AIMMsgContent content, ArrayList<AIMUserId> receivers) {
        this.cid = cid;
        this.content = content;
        this.receivers = receivers;
    }
}
