/*
 * Stand-in for the Etap ad network SDK's error (an ad service, not rebuilt): a code and a message.
 */
package com.etap;

public class AdError {
    private final int errorCode;
    private final String msg;

    public AdError(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }
}
