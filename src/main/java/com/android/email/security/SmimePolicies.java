package com.android.email.security;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.smime.Crypto;
import com.android.smime.Signature;

/**
 * The S/MIME rules an administrator set for an account (see the MDM account setup): which
 * certificates to use, whether signing or encryption is required and with which algorithms. They
 * are kept in the account's flags and algorithm names.
 */
public class SmimePolicies {
    private static final String TAG = "SmimePolicies";
    /** The signing certificate comes from the policy. */
    private static final int FLAG_SIGN_CERT = 0x1000000;
    /** The encryption certificate comes from the policy. */
    private static final int FLAG_ENCRYPT_CERT = 0x2000000;
    /** Every message must be signed. */
    private static final int FLAG_SIGN_REQUIRED = 0x400000;
    /** Every message must be encrypted. */
    private static final int FLAG_ENCRYPT_REQUIRED = 0x800000;

    private final int flags;
    private final String signingAlgorithm;
    private final String encryptionAlgorithm;

    private SmimePolicies(Account account) {
        flags = account == null ? 0 : account.flags;
        signingAlgorithm = account == null ? null : account.getSigningAlgorithm();
        encryptionAlgorithm = account == null ? null : account.getEncryptionAlgorithm();
    }

    public static SmimePolicies forAccount(Context context, Account account) {
        return new SmimePolicies(account);
    }

    public static SmimePolicies create(Context context, Account account) {
        return forAccount(context, account);
    }

    /** Whether a policy sets any S/MIME rule for the account. */
    public boolean isEnabled() {
        return (flags & (FLAG_SIGN_CERT | FLAG_ENCRYPT_CERT)) != 0;
    }

    public boolean isSignRequired() {
        return isEnabled() && (flags & FLAG_SIGN_REQUIRED) != 0;
    }

    public boolean isEncryptRequired() {
        return isEnabled() && (flags & FLAG_ENCRYPT_REQUIRED) != 0;
    }

    /** The signing algorithm the policy sets, or null when it sets none. */
    public Signature.SignatureAlgorithm getSigningAlgorithm() {
        if ((flags & FLAG_SIGN_CERT) == 0 || TextUtils.isEmpty(signingAlgorithm)) {
            return null;
        }
        try {
            return Signature.SignatureAlgorithm.valueOf(signingAlgorithm);
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "unknown signing algorithm %s", signingAlgorithm);
            return null;
        }
    }

    public Signature.SignatureAlgorithm getSignatureAlgorithm() {
        return getSigningAlgorithm();
    }

    /** The encryption algorithm the policy sets, or null when it sets none. */
    public Crypto.CryptoAlgorithm getEncryptionAlgorithm() {
        if ((flags & FLAG_ENCRYPT_CERT) == 0 || TextUtils.isEmpty(encryptionAlgorithm)) {
            return null;
        }
        try {
            return Crypto.CryptoAlgorithm.valueOf(encryptionAlgorithm);
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "unknown encryption algorithm %s", encryptionAlgorithm);
            return null;
        }
    }

    public Crypto.CryptoAlgorithm getCryptoAlgorithm() {
        return getEncryptionAlgorithm();
    }
}
