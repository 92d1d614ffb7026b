// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.AuthenticationCallback: receives the outcome of a token request.
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {
    void onSuccess(T result);

    void onError(Exception exc);
}
