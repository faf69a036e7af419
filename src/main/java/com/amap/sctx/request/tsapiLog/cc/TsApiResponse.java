/*
 * The parsed answer of TsApiRequest; code stays -1 unless the answer carries an errcode.
 */
package com.amap.sctx.request.tsapiLog.cc;

/**
 * The host's log settings answer: its code, its clock and, when it sends one, its debug switch.
 */
public class TsApiResponse {
    public int code = -1;
    public String message;
    public long serverTime;
    public boolean hasDebugSwitch;
    public boolean debugSwitch;
}
