/*
 * Holds the per-request connection settings that HttpClient.send reads; subclasses supply the URL,
 * parameters, headers and body.
 */
package unnamed;

import java.net.Proxy;

/**
 * A NetworkRequest with its timeouts (ms) and proxy.
 */
public abstract class HttpRequest implements NetworkRequest {
    /**
     * Both timeouts start at 20 seconds; HttpURLConnection treats 0 as no timeout.
     */
    private int connectionTimeout = 20000;
    private int soTimeout = 20000;
    /**
     * Null by default, which makes HttpClient open a direct connection.
     */
    private Proxy proxy;

    public void setConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    public void setSoTimeout(int timeout) {
        this.soTimeout = timeout;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    @Override
    public int getSoTimeout() {
        return soTimeout;
    }

    @Override
    public Proxy getProxy() {
        return proxy;
    }
}
