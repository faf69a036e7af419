// Stand-in for the network library's HTTP service (not served by any registry): only the two
// settings that the cloud config writes, brotli response support and the stack-trace upload limit.
package com.autonavi.core.network.inter;

public class HttpService {
    public static volatile boolean isSupportBrEncoding = false;
    public static volatile int uploadStackTraceMaxCount = 20;
}
