/*
 * A group member known only by its uid.
 */
package unnamed;

public class GroupMember {
    public final String uid;

    public GroupMember(String uid) {
        this.uid = uid;
    }
}
