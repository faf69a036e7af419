/*
 * A custom message to send, holding an opaque byte payload as given.
 */
package unnamed;

public class CustomMessage extends BaseMessage {
    private final byte[] binaryData;

    public CustomMessage(byte[] binaryData) {
        this.binaryData = binaryData;
    }

    public byte[] getBinaryData() {
        return binaryData;
    }
}
