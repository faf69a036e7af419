/*
 * Mutable settings bean. WebSocketConnection reads the URL and ids on each connect, the heartbeat
 * when it builds a socket, and the retry count on each failed connect.
 */
package unnamed;

/**
 * Settings of a websocket connection: host URL, client and device ids, the key, the heartbeat
 * interval (s) and how often a failed connect is retried.
 */
public class WebSocketConfig {
    private String url;
    private String clientId;
    private String deviceId;
    /**
     * Sent with each connect as the key header.
     */
    private String apiKey;
    /**
     * With 0, a connect that never opens is reported at once, with no retry.
     */
    private int maxRetryCount;
    /**
     * Handed to the socket as its lost-connection timeout; left unset, it is 0.
     */
    private int heartbeatInterval;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }
}
