// Stand-in for the IM SDK's message: a local id in one user's store, and the server's mid once sent.
package com.alibaba.android.ark;

import java.util.Map;

public class AIMMessage {
    public String cid;
    public String localid;
    public String mid;
    public AIMUserId sender;
    public long createdAt;
    public AIMMsgContent content;
    public Map<String, String> extension;
    public Map<String, String> localExtension;
    public boolean isRecall;
    public boolean isRead;
}
