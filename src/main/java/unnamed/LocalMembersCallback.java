package unnamed;

import java.util.List;

/** Answers with a page of the group members kept on this device. */
public interface LocalMembersCallback {
    void onSuccess(List<GroupMember> members);

    void onFailure(ImError error);
}
