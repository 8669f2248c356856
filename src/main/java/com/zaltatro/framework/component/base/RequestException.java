package com.zaltatro.framework.component.base;

/**
 * Thrown by ApiClient when a request gets no usable reply. The error code is 1 when the server
 * could not be reached (after the request's retries), otherwise the HTTP status of the reply.
 */
public class RequestException extends Exception {

    public static final int NETWORK_ERROR = 1;

    private int errorCode;

    public RequestException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Resets the code to 0 once the caller has handled it.
     */
    public void clearError() {
        errorCode = 0;
    }
}
