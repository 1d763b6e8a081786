// Stand-in for the EZVIZ (萤石) cloud camera SDK (com.videogo, EZOpenSDK): plain. The cloud and
// its cameras are not rebuilt; this is the SDK's error, carrying the cloud's error code.
package com.videogo.exception;

public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
