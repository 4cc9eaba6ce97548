/*
 * Stand-in for the Sigmob SDK (an ad network, not available here): an error of a load.
 */
package com.sigmob.windad;

public class WindAdError {
    public final int errorCode;
    public final String message;

    public WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return errorCode + ": " + message;
    }
}
