// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.AuthenticationException: a failed token request and why.
package com.microsoft.aad.adal;

public class AuthenticationException extends Exception {
    private final ADALError code;

    public AuthenticationException(ADALError code, String details) {
        super(details);
        this.code = code;
    }

    public ADALError getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AuthenticationException " + code + ": " + getMessage();
    }
}
