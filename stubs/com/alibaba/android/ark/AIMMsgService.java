// Stand-in for the IM SDK's message service: sends, pages, reads, recalls and deletes the signed-in user's
// messages.
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Unlike the SDK's message service, whose sends, recalls and reads go through the IM server and
 * answer their listener later, each call here works on stores held in this process and has already
 * answered before it returns; a send reaches the other members' stores within the same call.
 */
public class AIMMsgService {
    private final AIMManager user;

    AIMMsgService(AIMManager user) {
        this.user = user;
    }

    /** The first message to a new single chat opens it for the sender and the receiver. */
    public void SendMessage(AIMMsgSendMessage send, AIMMsgSendMessageListener listener, Map<String, String> userData) {
        if (!user.convs.containsKey(send.cid) && !send.receivers.isEmpty()) {
            AIMManager.sync(AIMManager.open(send.cid, AIMConvType.CONV_TYPE_SINGLE,
                    user.uid, send.receivers.get(0).uid));
        }
        AIMConversation conv = user.convs.get(send.cid);
        if (conv == null) {
            listener.OnFailure(new AIMError(404, "no conversation " + send.cid));
            return;
        }
        AIMMessage msg = new AIMMessage();
        msg.cid = send.cid;
        msg.sender = new AIMUserId(user.uid);
        msg.createdAt = AIMManager.now();
        msg.content = send.content;
        msg.extension = send.extension;
        msg.isRead = true;
        user.store(conv, msg);
        post(conv, msg, listener);
    }

    public void ResendMessage(AIMMsgReSendMessage resend, AIMMsgSendMessageListener listener, Map<String, String> userData) {
        AIMMessage msg = user.find(resend.cid, resend.localid, null);
        if (msg == null) {
            listener.OnFailure(new AIMError(404, "no message " + resend.localid + " in " + resend.cid));
            return;
        }
        post(user.convs.get(resend.cid), msg, listener);
    }

    /** A stored message without a mid goes to the server if its sender is still a member; else it stays local. */
    private void post(AIMConversation conv, AIMMessage msg, AIMMsgSendMessageListener listener) {
        if (conv.status != AIMConvStatus.CONV_STATUS_NORMAL) {
            listener.OnFailure(new AIMError(403, "not a member of " + conv.cid));
            return;
        }
        if (msg.mid == null) {
            user.post(msg);
        }
        listener.OnSuccess(msg);
    }

    /** Oldest first: the count latest messages created before cursor (-1: the latest). */
    public void ListPreviousMsgs(String cid, long cursor, int count, AIMMsgListPreviousMsgsListener listener) {
        ArrayList<AIMMessage> list = user.messages(cid);
        int end = 0;
        while (end < list.size() && (cursor < 0 || list.get(end).createdAt < cursor)) {
            end++;
        }
        int start = Math.max(0, end - count);
        listener.OnSuccess(new ArrayList<>(list.subList(start, end)), start > 0);
    }

    public void UpdateMessageToRead(String cid, ArrayList<String> mids) {
        for (AIMMessage m : user.messages(cid)) {
            m.isRead |= mids.contains(m.mid);
        }
        if (user.convs.containsKey(cid)) {
            user.refresh(user.convs.get(cid));
        }
    }

    public void UpdateLocalExtension(ArrayList<AIMMsgLocalExtensionUpdateInfo> infos, AIMMsgServiceCompleteListener listener) {
        for (AIMMsgLocalExtensionUpdateInfo info : infos) {
            AIMMessage msg = user.find(info.cid, info.localid, null);
            if (msg == null) {
                listener.OnFailure(new AIMError(404, "no message " + info.localid + " in " + info.cid));
                return;
            }
            msg.localExtension = info.extension;
        }
        listener.OnSuccess();
    }

    /** Only its sender recalls a message; every member's copy shows it recalled. */
    public void RecallMessage(String cid, String mid, AIMMsgServiceCompleteListener listener) {
        AIMMessage msg = user.find(cid, null, mid);
        if (msg == null || !msg.sender.uid.equals(user.uid)) {
            listener.OnFailure(new AIMError(msg == null ? 404 : 403, "can not recall " + mid + " in " + cid));
            return;
        }
        for (String member : user.convs.get(cid).userids) {
            AIMMessage copy = AIMManager.of(member).find(cid, null, mid);
            if (copy != null) {
                copy.isRecall = true;
            }
        }
        listener.OnSuccess();
    }

    public void DeleteMessage(String cid, ArrayList<String> mids, AIMMsgServiceCompleteListener listener) {
        delete(cid, m -> mids.contains(m.mid), listener);
    }

    public void DeleteLocalMessage(String cid, ArrayList<String> localids, AIMMsgServiceCompleteListener listener) {
        delete(cid, m -> localids.contains(m.localid), listener);
    }

    private void delete(String cid, Predicate<AIMMessage> which, AIMMsgServiceCompleteListener listener) {
        AIMConversation conv = user.convs.get(cid);
        if (conv == null) {
            listener.OnFailure(new AIMError(404, "no conversation " + cid));
            return;
        }
        user.messages(cid).removeIf(which);
        user.refresh(conv);
        listener.OnSuccess();
    }
}
