// Stand-in for the IM SDK's message content: its type and the fields of that type.
package com.alibaba.android.ark;

public class AIMMsgContent {
    public int contentType;
    public String text;
    public String localPath;
    public double latitude;
    public double longitude;
    public byte[] binaryData;

    public AIMMsgContent(int contentType) {
        this.contentType = contentType;
    }
}
