package com.amap.sctx.core.proxy;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Which request URIs go to the share API host instead of the tsapi host.
 */
public class ProxyConfig {
    private static final ProxyConfig INSTANCE = new ProxyConfig();
    private final CopyOnWriteArrayList<String> shareApiUris = new CopyOnWriteArrayList<>();

    public static ProxyConfig getInstance() {
        return INSTANCE;
    }

    public CopyOnWriteArrayList<String> getShareApiUris() {
        return shareApiUris;
    }
}
