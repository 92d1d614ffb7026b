package com.android.smime;

public interface Crypto {

    // S/MIME content encryption algorithms
    public enum CryptoAlgorithm {
        /**
         * encrypt maps each value to the matching CMS AES-CBC OID.
         */
        AES_128_CBC,
        AES_192_CBC,
        AES_256_CBC
    }
}
