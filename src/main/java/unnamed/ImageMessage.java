/*
 * An image message to send, holding only the device path of its image.
 */
package unnamed;

public class ImageMessage extends BaseMessage {
    private final String imageLocalPath;

    public ImageMessage(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }
}
