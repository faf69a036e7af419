/*
 * An audio message to send, holding only the device path of its file.
 */
package unnamed;

public class AudioMessage extends BaseMessage {
    private final String localPath;

    public AudioMessage(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
}
