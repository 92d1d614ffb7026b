/*
 * Hex-string wrappers around AES128: decryptFromHex turns hex text into bytes with HEX and
 * decrypts them, and encryptToHex encrypts the content and renders the result as hex.
 */
package com.hihonor.emailcommon.encrypt;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class AES128_HEX {
    private AES128_HEX() {
    }

    public static byte[] decryptFromHex(String hexContent, byte[] userKey, int userKeyLen, boolean isUseVector,
            boolean isNeedLoadVector) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A content length of 0 makes AES128 use every byte that HEX decoded.
        return AES128.decrypt(HEX.fromHexString(hexContent), 0, userKey, userKeyLen, isUseVector, isNeedLoadVector);
    }

    public static String encryptToHex(byte[] content, int contentLen, byte[] userKey, int userKeyLen,
            boolean isUseVector, boolean isNeedSaveVector) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // All AES128 exceptions pass straight through to the caller, and so does its empty-array
        // result for null input.
        return HEX.toHexString(AES128.encrypt(content, contentLen, userKey, userKeyLen, isUseVector,
                isNeedSaveVector), 0);
    }
}
