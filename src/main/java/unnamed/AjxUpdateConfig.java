/*
 * The default interval of 3600000 ms is one hour; completeCheck is off by default.
 */
package unnamed;

/**
 * The field defaults apply when "ajxUpdateConfig" is absent.
 */
public class AjxUpdateConfig {
    /** Milliseconds between update checks. */
    public long interval = 3600000;
    public boolean completeCheck = false;
}
