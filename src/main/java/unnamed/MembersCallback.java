/*
 * Two-way result: onSuccess with a member list, onFailure with an ImError.
 */
package unnamed;

import java.util.List;

/** Answers with the members that were added. */
public interface MembersCallback {
    void onSuccess(List<GroupMember> members);

    void onFailure(ImError error);
}
