package com.android.smime;

public interface ActiveSync {

    /**
     * Policy values for negotiating the S/MIME encryption algorithm.
     */
    enum AllowSmimeEncryptionAlgorithmNegotiation {
        DO_NOT_NEGOTIATE, // Don't negotiate encryption algorithm during S/MIME operations
        NEGOTIATE_STRONG_ALGORITHM, // Allow negotiation of strong encryption algorithms
        NEGOTIATE_ANY_ALGORITHM, // Allow negotiation of any encryption algorithm
    }
}
