// Stand-in for the IM SDK's engine and its server, in memory. Login hands out one user's services over that
// user's store (conversations with drafts and red points, messages with local ids). The stores of all users
// and the server's record of each conversation (type, members, owner, title, icon) live in this process, so
// what one user sends reaches the stores of the others. Every call answers its listener before it returns.
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AIMManager {
    private static final Map<String, AIMManager> USERS = new HashMap<>();
    static final Map<String, AIMConversation> SERVER = new HashMap<>();
    private static long clock;
    private static long ids;

    final String uid;
    final Map<String, AIMConversation> convs = new HashMap<>();
    private final Map<String, ArrayList<AIMMessage>> msgs = new HashMap<>();
    String activeCid = "";
    private final AIMConvService convService = new AIMConvService(this);
    private final AIMMsgService msgService = new AIMMsgService(this);
    private final AIMGroupService groupService = new AIMGroupService(this);

    private AIMManager(String uid) {
        this.uid = uid;
    }

    public static AIMManager Login(String uid) {
        return of(uid);
    }

    public AIMConvService GetConvService() {
        return convService;
    }

    public AIMMsgService GetMsgService() {
        return msgService;
    }

    public AIMGroupService GetGroupService() {
        return groupService;
    }

    static synchronized AIMManager of(String uid) {
        return USERS.computeIfAbsent(uid, AIMManager::new);
    }

    /** A time later than every earlier one: messages are paged by it. */
    static synchronized long now() {
        return clock = Math.max(System.currentTimeMillis(), clock + 1);
    }

    static synchronized String nextId() {
        return String.valueOf(++ids);
    }

    ArrayList<AIMMessage> messages(String cid) {
        return msgs.computeIfAbsent(cid, k -> new ArrayList<>());
    }

    AIMMessage find(String cid, String localid, String mid) {
        for (AIMMessage m : messages(cid)) {
            if (m.localid.equals(localid) || (m.mid != null && m.mid.equals(mid))) {
                return m;
            }
        }
        return null;
    }

    /** Keeps a message under a new local id as its conversation's latest one. */
    void store(AIMConversation conv, AIMMessage msg) {
        msg.localid = "local-" + nextId();
        messages(conv.cid).add(msg);
        conv.modifyTime = msg.createdAt;
        refresh(conv);
    }

    /** Last message and red point (the messages of others not read yet) after a change. */
    void refresh(AIMConversation conv) {
        ArrayList<AIMMessage> list = messages(conv.cid);
        conv.lastMsg = list.isEmpty() ? null : list.get(list.size() - 1);
        conv.redPoint = 0;
        for (AIMMessage m : list) {
            conv.redPoint += m.isRead ? 0 : 1;
        }
    }

    /**
     * The server's part of a send: a mid and the time it is accepted at (a message kept from a failed send
     * moves to the end of its sender's conversation), and a copy in the store of each other member.
     */
    void post(AIMMessage msg) {
        msg.mid = nextId();
        msg.createdAt = now();
        messages(msg.cid).remove(msg);
        messages(msg.cid).add(msg);
        convs.get(msg.cid).modifyTime = msg.createdAt;
        refresh(convs.get(msg.cid));
        for (String member : SERVER.get(msg.cid).userids) {
            AIMManager to = of(member);
            if (to != this) {
                AIMMessage copy = new AIMMessage();
                copy.cid = msg.cid;
                copy.mid = msg.mid;
                copy.sender = msg.sender;
                copy.createdAt = msg.createdAt;
                copy.content = msg.content;
                copy.extension = msg.extension;
                copy.isRead = msg.cid.equals(to.activeCid);
                to.store(to.convs.get(msg.cid), copy);
            }
        }
    }

    /** Copies the server's record of a conversation into each member's store, opening it where it is new. */
    static void sync(AIMConversation rec) {
        for (String member : rec.userids) {
            AIMConversation c = of(member).convs.get(rec.cid);
            if (c == null) {
                c = new AIMConversation();
                c.cid = rec.cid;
                c.createdAt = rec.createdAt;
                c.joinTime = now();
                of(member).convs.put(rec.cid, c);
            }
            c.status = AIMConvStatus.CONV_STATUS_NORMAL;
            c.type = rec.type;
            c.userids = new ArrayList<>(rec.userids);
            c.memberCount = rec.userids.size();
            c.ownerUid = rec.ownerUid;
            c.title = rec.title;
            c.icon = rec.icon;
        }
    }

    /** Opens a conversation on the server with its first members. */
    static AIMConversation open(String cid, AIMConvType type, String... members) {
        AIMConversation rec = new AIMConversation();
        rec.cid = cid;
        rec.type = type;
        rec.createdAt = now();
        rec.userids = new ArrayList<>(Arrays.asList(members));
        SERVER.put(cid, rec);
        return rec;
    }
}
