/*
 * Conversation states with their integer codes.
 */
package unnamed;

public enum ConvStatus {
    CONV_STATUS_UNKNOWN(0),
    CONV_STATUS_NORMAL(1),
    CONV_STATUS_KICKED(2),
    CONV_STATUS_QUIT(3),
    CONV_STATUS_DISMISSED(4);

    private final int value;

    ConvStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ConvStatus fromValue(int value) {
        for (ConvStatus s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        // Unknown codes map to CONV_STATUS_UNKNOWN rather than null, unlike ContentType.fromValue;
        // for example, 9 gives UNKNOWN.
        return CONV_STATUS_UNKNOWN;
    }
}
