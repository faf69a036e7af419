// Stand-in for the IM SDK's conversation type.
package com.alibaba.android.ark;

public enum AIMConvType {
    CONV_TYPE_SINGLE,
    CONV_TYPE_GROUP
}
