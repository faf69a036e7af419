// Stand-in for the IM SDK's parameter to change a group's icon.
package com.alibaba.android.ark;

public class AIMGroupUpdateIcon {
    public String operatorUid;
    public String cid;
    public String icon;

    public AIMGroupUpdateIcon(String operatorUid, String cid, String icon) {
        this.operatorUid = operatorUid;
        this.cid = cid;
        this.icon = icon;
    }
}
