// Stand-in for the IM SDK's resend parameter: a stored message by its local id in its conversation.
package com.alibaba.android.ark;

import java.util.Map;

public class AIMMsgReSendMessage {
    public String localid;
    public String cid;
    public Map<String, String> userData;

    public AIMMsgReSendMessage(String localid, String cid, Map<String, String> userData) {
        this.localid = localid;
        this.cid = cid;
        this.userData = userData;
    }
}
