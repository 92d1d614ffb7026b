/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a 16-byte key
 * built from the caller's key bytes. encrypt and decrypt both pass to doCipher, which trims the
 * content and key lengths, builds the key, gets an IV from createIv, initialises the cipher and
 * hands over to runCipherFinal. With the vector flag set, encryption outputs a fresh random IV
 * followed by the cipher text, and decryption expects that same layout. Without it, the key bytes
 * also serve as the IV.
 */
package com.hihonor.emailcommon.encrypt;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AES128 {
    private AES128() {
    }

    public static byte[] decrypt(byte[] content, int contentLen, byte[] userKey, int userKeyLen,
            boolean isUseVector, boolean isNeedLoadVector) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return doCipher(content, contentLen, userKey, userKeyLen, 1, isUseVector, isNeedLoadVector);
    }

    public static byte[] encrypt(byte[] content, int contentLen, byte[] userKey, int userKeyLen,
            boolean isUseVector, boolean isNeedSaveVector) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return doCipher(content, contentLen, userKey, userKeyLen, 0, isUseVector, isNeedSaveVector);
    }

    private static byte[] doCipher(byte[] srcContent, int srcContentLen, byte[] userKey, int userKeyLen, int mode,
            boolean isUseVector, boolean isNeedVector) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Null content or a null key gives an empty array rather than an exception.
        if (srcContent == null || userKey == null) {
            return new byte[0];
        }
        int realContentLen = srcContent.length;
        // A length of zero or less, or one beyond the array, selects the whole array; for example,
        // contentLen 0 on a 32-byte array uses all 32 bytes.
        if (srcContentLen > 0 && srcContentLen <= realContentLen) {
            realContentLen = srcContentLen;
        }
        int realUserKeyLen = userKey.length;
        if (userKeyLen > 0 && userKeyLen <= realUserKeyLen) {
            realUserKeyLen = userKeyLen;
        }
        // Keys longer than 16 bytes are cut to their first 16. Shorter keys are filled out with
        // the zero bytes of seed, so a 5-byte key gives 5 key bytes followed by 11 zeros.
        if (realUserKeyLen > 16) {
            realUserKeyLen = 16;
        }
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) {
            seed[i] = 0;
        }
        int i2 = 0;
        while (i2 < realUserKeyLen) {
            seed[i2] = userKey[i2];
            i2++;
        }
        // mode 0 maps to Cipher.ENCRYPT_MODE, any other value to Cipher.DECRYPT_MODE
        int realMode = mode == 0 ? 1 : 2;
        SecretKeySpec secretKeySpec = new SecretKeySpec(seed, 0, 16, "AES");
        // When isUseVector is false, no cipher runs and an empty array is returned.
        if (isUseVector) {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParam = createIv(isNeedVector, realMode, srcContent, seed);
            cipher.init(realMode, secretKeySpec, ivParam);
            return runCipherFinal(realMode, isNeedVector, cipher, srcContent, ivParam, realContentLen);
        }
        return new byte[0];
    }

    // When isNeedVector is set, the IV is prepended to the cipher text on encryption and read back on decryption.
    private static byte[] runCipherFinal(int mode, boolean isNeedVector, Cipher cipher,
            byte[] srcContent, IvParameterSpec ivParam, int realSrcLen)
            throws BadPaddingException, IllegalBlockSizeException {
        int ivLen = 0;
        byte[] result;
        // Here mode is the Cipher constant, so 1 means encryption.
        if (mode == 1) {
            byte[] cipherText = cipher.doFinal(srcContent, 0, realSrcLen);
            if (!isNeedVector) {
                result = cipherText;
            } else {
                byte[] iv = ivParam.getIV();
                ivLen = iv.length;
                // The output length is 16 plus the cipher text length; for example, 20 bytes of
                // plain text pad to 32 bytes, giving 48 bytes in all.
                byte[] result2 = new byte[ivLen + cipherText.length];
                for (int i = 0; i < result2.length; i++) {
                    if (i < ivLen) {
                        result2[i] = iv[i];
                    } else {
                        result2[i] = cipherText[i - ivLen];
                    }
                }
                result = result2;
            }
        } else if (!isNeedVector) {
            result = cipher.doFinal(srcContent, 0, realSrcLen);
        } else {
            byte[] iv2 = ivParam.getIV();
            // Decryption skips the 16 leading IV bytes that createIv has already copied out, so
            // realSrcLen must count those bytes as well.
            result = cipher.doFinal(srcContent, iv2.length, realSrcLen - iv2.length);
        }
        return result;
    }

    /**
     * Without the vector flag, the IV is the same 16 seed bytes used as the key. With the flag,
     * encryption draws 16 random bytes and decryption reads the first 16 bytes of the content,
     * which throws ArrayIndexOutOfBoundsException when the content is shorter than that.
     */
    private static IvParameterSpec createIv(boolean isNeedVector, int mode, byte[] srcContent, byte[] seed) {
        IvParameterSpec ivParam;
        if (!isNeedVector) {
            ivParam = new IvParameterSpec(seed, 0, 16);
        } else {
            byte[] iv = new byte[16];
            if (mode == 1) {
                new SecureRandom().nextBytes(iv);
            } else {
                System.arraycopy(srcContent, 0, iv, 0, 16);
            }
            ivParam = new IvParameterSpec(iv);
        }
        return ivParam;
    }
}
