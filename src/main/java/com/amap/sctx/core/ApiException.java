/*
 * Checked exception carrying an error code and its message. The one-argument constructor recovers
 * the code by comparing the message to the SCTXConfig texts of the network and protocol codes 1002
 * to 1007.
 */
package com.amap.sctx.core;

import com.amap.sctx.SCTXConfig;

/**
 * A failed SDK request: an error code with its message. A message alone takes the code whose
 * detail text it is, or 1000 (unknown).
 */
public class ApiException extends Exception {
    /**
     * Only these codes are matched; a message equal to, say, the text for 1001 or 4001 still
     * yields 1000.
     */
    private static final int[] MESSAGE_CODES = {1002, 1003, 1004, 1005, 1006, 1007};
    private final int errorCode;
    private final String errorMessage;

    public ApiException(String message) {
        this(codeOf(message), message);
    }

    public ApiException(int code, String message) {
        super(message);
        this.errorCode = code;
        this.errorMessage = message;
    }

    private static int codeOf(String message) {
        for (int code : MESSAGE_CODES) {
            if (SCTXConfig.getErrorDetail(code).equals(message)) {
                return code;
            }
        }
        return 1000;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int code() {
        return errorCode;
    }

    public String message() {
        return errorMessage;
    }
}
