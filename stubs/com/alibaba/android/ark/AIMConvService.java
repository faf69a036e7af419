// Stand-in for the IM SDK's conversation service: the signed-in user's conversations, drafts and red points.
package com.alibaba.android.ark;

import java.util.ArrayList;

public class AIMConvService {
    private final AIMManager user;

    AIMConvService(AIMManager user) {
        this.user = user;
    }

    public AIMConversation GetConversation(String cid) {
        return user.convs.get(cid);
    }

    /** Messages that reach the active conversation arrive read. */
    public void SetActiveCid(String cid) {
        user.activeCid = cid;
    }

    public void UpdateDraftMessage(String cid, String draft, AIMConvServiceCompleteListener listener) {
        AIMConversation conv = user.convs.get(cid);
        if (conv == null) {
            listener.OnFailure(new AIMError(404, "no conversation " + cid));
            return;
        }
        conv.draft = draft;
        listener.OnSuccess();
    }

    /** Marks read every message up to the one with that mid. */
    public void ClearRedPoint(String cid, String mid, AIMConvServiceCompleteListener listener) {
        AIMConversation conv = user.convs.get(cid);
        ArrayList<AIMMessage> list = user.messages(cid);
        AIMMessage last = user.find(cid, null, mid);
        if (conv == null || last == null) {
            listener.OnFailure(new AIMError(404, "no message " + mid + " in " + cid));
            return;
        }
        for (int i = 0; i <= list.indexOf(last); i++) {
            list.get(i).isRead = true;
        }
        user.refresh(conv);
        listener.OnSuccess();
    }
}
