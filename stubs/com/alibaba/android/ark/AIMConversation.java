// Stand-in for the IM SDK's conversation: one user's copy of it (or the server's record of it).
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.HashMap;

public class AIMConversation {
    public String cid;
    public AIMConvType type;
    public String bizType;
    public ArrayList<String> userids;
    public String draft;
    public int redPoint;
    public long createdAt;
    public long modifyTime;
    public long topRank;
    public boolean muteNotification;
    public AIMConvStatus status;
    public AIMMessage lastMsg;
    public long joinTime;
    public AIMUserId ownerUid;
    public String title;
    public String icon;
    public int memberCount;
    public int memberLimit;
    public boolean silenceAll;
    public int silencedStatus;
    public long silencedEndtime;
    public ArrayList<AIMUserId> admins;
    public HashMap<String, String> extension;
}
