// Stand-in for the IM SDK's conversation status, as the signed-in user sees it.
package com.alibaba.android.ark;

public enum AIMConvStatus {
    CONV_STATUS_NORMAL(1),
    CONV_STATUS_KICKED(2),
    CONV_STATUS_QUIT(3),
    CONV_STATUS_DISMISSED(4);

    private final int value;

    AIMConvStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
