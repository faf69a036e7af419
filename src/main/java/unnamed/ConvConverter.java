/*
 * Stateless static mapping between IM SDK conversation and group values and this app's types:
 * conversation type, silence status, admin uids, member lists and the add and remove request
 * objects.
 */
package unnamed;

import com.alibaba.android.ark.AIMConvType;
import com.alibaba.android.ark.AIMGroupAddMembers;
import com.alibaba.android.ark.AIMGroupRemoveMembers;
import com.alibaba.android.ark.AIMUserId;

import java.util.ArrayList;
import java.util.List;

/** Between the IM SDK's conversation values and this app's. */
public final class ConvConverter {

    private ConvConverter() {
    }

    public static ConvType toConvType(AIMConvType type) {
        if (type == AIMConvType.CONV_TYPE_SINGLE) {
            return ConvType.CONV_TYPE_SINGLE;
        }
        if (type == AIMConvType.CONV_TYPE_GROUP) {
            return ConvType.CONV_TYPE_GROUP;
        }
        // Any other SDK type, including null, maps to CONV_TYPE_UNKNOW.
        return ConvType.CONV_TYPE_UNKNOW;
    }

    public static GroupSilenceStatus toSilenceStatus(int status) {
        for (GroupSilenceStatus s : GroupSilenceStatus.values()) {
            if (s.getValue() == status) {
                return s;
            }
        }
        // Codes with no matching constant fall back to normal; with only code 0 defined, a status
        // such as 2 also reads as normal.
        return GroupSilenceStatus.GROUP_SILENCE_STATUS_NORMAL;
    }

    public static List<String> toAdminUids(List<AIMUserId> admins) {
        List<String> uids = new ArrayList<>();
        // A null admin list gives an empty list, never null.
        if (admins != null) {
            for (AIMUserId admin : admins) {
                uids.add(admin.uid);
            }
        }
        return uids;
    }

    public static AIMGroupAddMembers toAddMembersParam(String nick, String cid, List<GroupMember> members) {
        return new AIMGroupAddMembers(nick, cid, toUserIds(members));
    }

    public static AIMGroupRemoveMembers toRemoveMembersParam(String nick, String cid, List<GroupMember> members) {
        return new AIMGroupRemoveMembers(nick, cid, toUserIds(members));
    }

    public static List<GroupMember> toMembers(List<AIMUserId> uids) {
        List<GroupMember> members = new ArrayList<>();
        // Unlike toAdminUids, the list must not be null; each SDK id becomes a member holding only
        // its uid, in the same order.
        for (AIMUserId uid : uids) {
            members.add(new GroupMember(uid.uid));
        }
        return members;
    }

    /**
     * Shared by both request builders; the members list must be non-null, and each member's uid
     * goes into a new SDK id in order.
     */
    private static ArrayList<AIMUserId> toUserIds(List<GroupMember> members) {
        ArrayList<AIMUserId> uids = new ArrayList<>();
        for (GroupMember member : members) {
            uids.add(new AIMUserId(member.uid));
        }
        return uids;
    }
}
