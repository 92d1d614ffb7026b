// Stand-in for the Microsoft identity common library (used by the ADAL sign-in library), class
// com.microsoft.identity.common.exception.ClientException: a failure on the client side, with an
// error code.
package com.microsoft.identity.common.exception;

public class ClientException extends Exception {
    private final String errorCode;

    public ClientException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /** The error code, e.g. "device_network_not_available". */
    public String i() {
        return errorCode;
    }
}
