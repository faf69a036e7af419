/*
 * Group silence states; only the normal state, code 0, is defined.
 */
package unnamed;

public enum GroupSilenceStatus {
    GROUP_SILENCE_STATUS_NORMAL(0);

    private final int value;

    GroupSilenceStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
