// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.AuthenticationSettings: library-wide settings: whether to skip the
// account broker, and the key the token cache is encrypted with.
package com.microsoft.aad.adal;

public enum AuthenticationSettings {
    INSTANCE;

    private volatile byte[] secretKeyData;
    private volatile boolean skipBroker;

    /** Sets whether requests skip the device's account broker; this library has no broker. */
    public void s(boolean skip) {
        skipBroker = skip;
    }

    /** The raw AES key of the token cache, or null before one is set. */
    public byte[] o() {
        return secretKeyData;
    }

    public void setSecretKey(byte[] keyData) {
        secretKeyData = keyData;
    }
}
