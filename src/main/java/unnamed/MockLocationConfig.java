/*
 * Holds a single int switch, sw, that stays 0 unless set.
 */
package unnamed;

/**
 * Mock-location config of the native depend config ("mockLocationConfig"), filled by JsonUtils.
 */
public class MockLocationConfig {
    public int sw = 0;
}
