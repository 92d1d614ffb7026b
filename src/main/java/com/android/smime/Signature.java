/*
 * Enum of seven S/MIME signature algorithms, each pairing a key type with a digest.
 */
package com.android.smime;

public interface Signature {

    // S/MIME signature algorithms
    public enum SignatureAlgorithm {
        RSA_SHA256,
        DSA_SHA256,
        RSASSA_PSS_SHA256,
        RSA_SHA1,
        DSA_SHA1,
        RSA_SHA384,
        RSA_SHA512
    }

}
