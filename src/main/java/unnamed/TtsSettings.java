/*
 * Parses the tts object into a settings instance.
 */
package unnamed;

import org.json.JSONObject;

/**
 * TTS settings of the native depend config ("tts"); the field defaults apply to absent keys.
 */
public class TtsSettings {
    public int ttsSwitch = 0;
    public String ttsContent = "";

    public static TtsSettings fromJson(JSONObject json) {
        TtsSettings settings = new TtsSettings();
        // optInt and optString fall back to the field default when a key is absent, so {} gives
        // switch 0 and empty content.
        settings.ttsSwitch = json.optInt("ttsSwitch", settings.ttsSwitch);
        settings.ttsContent = json.optString("ttsContent", settings.ttsContent);
        return settings;
    }
}
