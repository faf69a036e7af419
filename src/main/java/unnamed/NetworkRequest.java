/*
 * Read-only view of one outgoing request: URL, headers, text parameters or binary body, SDK name,
 * two timeouts and an optional proxy.
 */
package unnamed;

import java.net.Proxy;
import java.util.Map;

/**
 * What HttpClient needs to send a request.
 */
public interface NetworkRequest {
    String getURL();

    /** The parameters that text requests send as a query or a form body. */
    Map<String, String> getParams();

    Map<String, String> getRequestHead();

    /** The body of a binary POST, or null. */
    byte[] getEntityBytes();

    String getSDKName();

    int getConnectionTimeout();

    int getSoTimeout();

    Proxy getProxy();
}
