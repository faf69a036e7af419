/*
 * Same shape as MembersCallback: a member list on success, an ImError on failure.
 */
package unnamed;

import java.util.List;

/** Answers with all members of a group. */
public interface MembersListCallback {
    void onSuccess(List<GroupMember> members);

    void onFailure(ImError error);
}
