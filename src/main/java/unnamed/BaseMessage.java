/*
 * Base of the message kinds to send; its content type stays null until a caller sets it.
 */
package unnamed;

/** A message to send; each kind holds its own content. */
public abstract class BaseMessage {
    private ContentType contentType;

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }
}
