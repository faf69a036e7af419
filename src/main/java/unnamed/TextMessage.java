/*
 * A message carrying one text string, fixed at construction.
 */
package unnamed;

public class TextMessage extends BaseMessage {
    private final String text;

    public TextMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
