// Stand-in for the IM SDK's group service: members, title and icon on the server's record of a group, copied
// into each member's store. Adding members to a cid that is no group yet starts that group, its operator as
// owner and first member.
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's group service, whose calls go to the IM server and answer their listener later,
 * each call here changes records held in this process and has already answered before it returns,
 * so a caller that expects the answer to come after the call will see it come first.
 */
public class AIMGroupService {
    private final AIMManager user;

    AIMGroupService(AIMManager user) {
        this.user = user;
    }

    public void AddMembers(AIMGroupAddMembers add, AIMGroupMembersListener listener) {
        AIMConversation rec = AIMManager.SERVER.get(add.cid);
        if (rec == null) {
            rec = AIMManager.open(add.cid, AIMConvType.CONV_TYPE_GROUP, add.operatorUid);
            rec.ownerUid = new AIMUserId(add.operatorUid);
        } else if (rec.type != AIMConvType.CONV_TYPE_GROUP) {
            listener.OnFailure(new AIMError(403, "no group " + add.cid));
            return;
        }
        ArrayList<AIMUserId> added = new ArrayList<>();
        for (AIMUserId m : add.members) {
            if (!rec.userids.contains(m.uid)) {
                rec.userids.add(m.uid);
                added.add(m);
            }
        }
        AIMManager.sync(rec);
        listener.OnSuccess(added);
    }

    public void RemoveMembers(AIMGroupRemoveMembers remove, AIMGroupServiceCompleteListener listener) {
        AIMConversation rec = group(remove.cid, listener);
        if (rec != null) {
            for (AIMUserId m : remove.members) {
                if (rec.userids.remove(m.uid)) {
                    mark(rec.cid, m.uid, AIMConvStatus.CONV_STATUS_KICKED);
                }
            }
            done(rec, listener);
        }
    }

    public void Leave(AIMGroupLeave leave, AIMGroupServiceCompleteListener listener) {
        AIMConversation rec = group(leave.cid, listener);
        if (rec != null) {
            if (rec.userids.remove(leave.operatorUid)) {
                mark(rec.cid, leave.operatorUid, AIMConvStatus.CONV_STATUS_QUIT);
            }
            done(rec, listener);
        }
    }

    public void Dismiss(String cid, AIMGroupServiceCompleteListener listener) {
        AIMConversation rec = group(cid, listener);
        if (rec != null) {
            for (String member : rec.userids) {
                mark(cid, member, AIMConvStatus.CONV_STATUS_DISMISSED);
            }
            AIMManager.SERVER.remove(cid);
            listener.OnSuccess();
        }
    }

    public void UpdateDefaultTitle(AIMGroupUpdateTitle update, AIMGroupServiceCompleteListener listener) {
        AIMConversation rec = group(update.cid, listener);
        if (rec != null) {
            rec.title = update.title;
            done(rec, listener);
        }
    }

    public void UpdateIcon(AIMGroupUpdateIcon update, AIMGroupServiceCompleteListener listener) {
        AIMConversation rec = group(update.cid, listener);
        if (rec != null) {
            rec.icon = update.icon;
            done(rec, listener);
        }
    }

    /** The members on the server. */
    public void ListAllMembers(String cid, AIMGroupMembersListener listener) {
        AIMConversation rec = AIMManager.SERVER.get(cid);
        if (rec == null || rec.type != AIMConvType.CONV_TYPE_GROUP) {
            listener.OnFailure(new AIMError(404, "no group " + cid));
            return;
        }
        listener.OnSuccess(ids(rec.userids));
    }

    /** A page of the members in the signed-in user's store. */
    public void ListLocalMembers(String cid, long startPos, long count, AIMGroupMembersListener listener) {
        AIMConversation conv = user.convs.get(cid);
        if (conv == null || conv.type != AIMConvType.CONV_TYPE_GROUP) {
            listener.OnFailure(new AIMError(404, "no group " + cid));
            return;
        }
        int size = conv.userids.size();
        listener.OnSuccess(ids(conv.userids.subList((int) Math.min(startPos, size), (int) Math.min(startPos + count, size))));
    }

    private static AIMConversation group(String cid, AIMGroupServiceCompleteListener listener) {
        AIMConversation rec = AIMManager.SERVER.get(cid);
        if (rec == null || rec.type != AIMConvType.CONV_TYPE_GROUP) {
            listener.OnFailure(new AIMError(404, "no group " + cid));
            return null;
        }
        return rec;
    }

    private static void done(AIMConversation rec, AIMGroupServiceCompleteListener listener) {
        AIMManager.sync(rec);
        listener.OnSuccess();
    }

    private static void mark(String cid, String uid, AIMConvStatus status) {
        AIMManager.of(uid).convs.get(cid).status = status;
    }

    private static ArrayList<AIMUserId> ids(List<String> uids) {
        ArrayList<AIMUserId> out = new ArrayList<>();
        for (String uid : uids) {
            out.add(new AIMUserId(uid));
        }
        return out;
    }
}
