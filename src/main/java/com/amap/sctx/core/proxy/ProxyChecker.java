/*
 * Decides by prefix whether a request URI belongs to a URI list, such as ProxyConfig's share API
 * URIs.
 */
package com.amap.sctx.core.proxy;

import android.text.TextUtils;

import java.util.List;

public class ProxyChecker {
    /**
     * Whether the URI starts with one of the listed URIs.
     */
    public static boolean matches(String uri, List<String> uris) {
        if (TextUtils.isEmpty(uri) || uris == null) {
            return false;
        }
        for (String item : uris) {
            // Empty entries are skipped, since every string starts with the empty string and would
            // match all URIs.
            if (!TextUtils.isEmpty(item) && uri.startsWith(item)) {
                return true;
            }
        }
        return false;
    }
}
