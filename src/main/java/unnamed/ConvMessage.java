/*
 * Snapshots an SDK message into final fields when built and turns it into a JSON object for
 * callers; the content fields are copied for every kind, whichever ones that kind uses.
 */
package unnamed;

import android.util.Base64;

import com.alibaba.android.ark.AIMMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A stored message of a conversation: its ids, sender, content and state. */
public class ConvMessage {
    public final String messageId; // local id
    public final String mid; // server id, empty until sent
    public final String senderUid;
    public final long createTs;
    public final ContentType contentType;
    public final String text;
    public final String localPath;
    public final double latitude;
    public final double longitude;
    public final byte[] binaryData;
    public final Map<String, String> extension;
    public final Map<String, String> localExtension;
    public final boolean recalled;

    /**
     * msg and msg.content must be non-null; a null sender leaves senderUid null, and an unknown
     * content code leaves contentType null.
     */
    public ConvMessage(AIMMessage msg) {
        messageId = msg.localid;
        mid = msg.mid;
        senderUid = msg.sender == null ? null : msg.sender.uid;
        createTs = msg.createdAt;
        contentType = ContentType.fromValue(msg.content.contentType);
        text = msg.content.text;
        localPath = msg.content.localPath;
        latitude = msg.content.latitude;
        longitude = msg.content.longitude;
        binaryData = msg.content.binaryData;
        extension = msg.extension;
        localExtension = msg.localExtension;
        recalled = msg.isRecall;
    }

    public String getMid() {
        return mid;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("messageId", messageId);
        json.put("mid", mid);
        json.put("senderUid", senderUid);
        json.put("createTs", createTs);
        // A null type, which comes from an unknown code, is written as 0.
        json.put("contentType", contentType == null ? 0 : contentType.getValue());
        json.put("text", text);
        json.put("localPath", localPath);
        // Coordinates are written only for location messages; other kinds leave the keys out
        // rather than sending 0.
        if (contentType == ContentType.CONTENT_TYPE_GEO) {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
        }
        if (binaryData != null) {
            // NO_WRAP keeps the Base64 on one line; the key is left out when there are no bytes.
            json.put("binaryData", Base64.encodeToString(binaryData, Base64.NO_WRAP));
        }
        // Null maps become empty objects, so both extension keys are always present.
        json.put("extension", ExtensionJson.toJson(extension));
        json.put("localExtension", ExtensionJson.toJson(localExtension));
        // The JSON key is isRecall, not the field name.
        json.put("isRecall", recalled);
        return json;
    }
}
