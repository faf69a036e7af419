// Stand-in for the IM SDK's parameter to add members to a group.
package com.alibaba.android.ark;

import java.util.ArrayList;

public class AIMGroupAddMembers {
    public String operatorUid;
    public String cid;
    public ArrayList<AIMUserId> members;

    public AIMGroupAddMembers(String operatorUid, String cid, ArrayList<AIMUserId> members) {
        this.operatorUid = operatorUid;
        this.cid = cid;
        this.members = members;
    }
}
