/*
 * Plain public static fields, neither volatile nor synchronized, so a value written on one thread
 * has no guaranteed visibility on another; setting them before the SDK starts avoids that.
 */
package com.amap.sctx.core;

/**
 * The SDK's global switches: debug output and the test-server settings. A test or an example
 * points the test-server settings at a local host; production runs leave them off.
 */
public class CoreConfig {
    /** Prints and uploads every log level, whatever the log config says. */
    public static boolean debug = false;

    /** HTTP requests go to testTsApiUrl / testShareApiUrl instead of the production hosts. */
    public static boolean useTestServer = false;
    public static String testTsApiUrl = null;
    public static String testShareApiUrl = null;
    /** Replaces the app key in every request that carries one. */
    public static String testKey = null;

    /** The production host of the push token request (kpalive). */
    public static final String SCTX_BASE_URL = "https://tsapi.amap.com/";

    /** The push client connects to pushUrl and the token request goes to the test kpalive URLs. */
    public static boolean isTestEnv = false;
    public static String pushUrl = null;
    public static String pushAppKey = null;
    public static String testKpaliveUrl = null;
    public static String testKpaliveFallbackUrl = null;

    /** The websocket client connects to webSocketUrl. */
    public static boolean debugMode = false;
    public static String webSocketUrl = null;

    /** Meters a location may lie from the current link and still count as on the route. */
    public static double routeIntersectionMaxDistance = 30.0;
    /** Meters past the intersection points after which the intersection choice is cleared. */
    public static double MAX_INTERSECTION_DEVIATE_DISTANCE = 100.0;
}
