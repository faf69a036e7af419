/*
 * Turns the process's HTTP proxy system properties into a java.net.Proxy.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyUtils {
    /**
     * The HTTP proxy set for the process (http.proxyHost / http.proxyPort), or null for none.
     */
    public static Proxy getProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // An absent or non-numeric port falls back to 80, so a port of abc gives host:80.
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            // default port
        }
        // createUnresolved skips the name lookup here and leaves it to the connection made through
        // the proxy.
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
