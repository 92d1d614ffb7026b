/*
 * Decrypts hex-encoded password text with a key seed kept in files through EncryptFileUtils.
 * decryptText drops an optional flag prefix, gets the seed from obtainSeed and decrypts through
 * AES128_HEX, expecting a random IV stored ahead of the cipher text. obtainSeed picks the seed
 * stored under "encode", the one under "keystore", or a newly generated one. In most paths it
 * writes the chosen seed to whichever store lacks it.
 */
package com.hihonor.emailcommon.encrypt;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CloneEncrypter {
    private static final String TAG = "PasswordEncrypter";

    private CloneEncrypter() {
        throw new UnsupportedOperationException();
    }

    public static String decryptText(String originalText, Context context, String fileName) {
        // A missing context, text or file name gives an empty string.
        if (context == null || originalText == null || fileName == null) {
            return "";
        }
        String decryptedPswd = originalText;
        // When PasswordUtil.isFlagPswd accepts the text, its first four characters are dropped
        // before hex decoding.
        if (PasswordUtil.isFlagPswd(decryptedPswd)) {
            decryptedPswd = decryptedPswd.substring(4);
        }
        try {
            // Key length 0 uses all seed bytes, up to 16. The two true flags mean the first 16
            // decoded bytes are read as the IV.
            byte[] originBytes = AES128_HEX.decryptFromHex(decryptedPswd,
                    obtainSeed(context, fileName).getBytes("utf-8"), 0, true, true);
            if (originBytes == null) {
                LogUtils.w(TAG, "decrypter->bytes is null!!");
                return "";
            }
            return new String(originBytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "decrypter->UnsupportedEncodingException:" + e.toString());
        } catch (BadPaddingException e2) {
            LogUtils.e(TAG, "decrypter->BadPaddingException:" + e2.toString());
        } catch (IllegalBlockSizeException e3) {
            LogUtils.e(TAG, "decrypter->IllegalBlockSizeException:" + e3.toString());
        } catch (InvalidKeyException e4) {
            LogUtils.e(TAG, "decrypter->InvalidKeyException:" + e4.toString());
        } catch (NoSuchAlgorithmException e5) {
            LogUtils.e(TAG, "decrypter->NoSuchAlgorithmException:" + e5.toString());
        } catch (NoSuchPaddingException e6) {
            LogUtils.e(TAG, "decrypter->NoSuchPaddingException:" + e6.toString());
        } catch (InvalidAlgorithmParameterException e7) {
            LogUtils.e(TAG, "decrypter->InvalidAlgorithmParameterException:" + e7.toString());
        } catch (ArrayIndexOutOfBoundsException e8) {
            LogUtils.e(TAG, "decrypter->ArrayIndexOutOfBoundsException:" + e8.toString());
        }
        // On any caught failure, this returns the text as it stands after prefix removal rather
        // than an empty string, so callers can get the undecrypted input back.
        return decryptedPswd;
    }

    private static String obtainSeed(Context context, String FILE_NAME) {
        String obtainSeed;
        // Without the IV marker, an existing "encode" seed is copied into "keystore". If there is
        // none, a new seed is generated.
        if (!EncryptFileUtils.hasIv(context)) {
            obtainSeed = EncryptFileUtils.loadSplitStringWithSuffix(context, "encode", false, FILE_NAME);
            if (!TextUtils.isEmpty(obtainSeed)) {
                EncryptFileUtils.saveStrWithSuffix(context, obtainSeed, "keystore", true);
                return obtainSeed;
            }
            // A new seed is a random UUID's 32 hex digits, upper-cased, with the first 16 kept;
            // those 16 characters give a 16-byte UTF-8 key.
            obtainSeed = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase(Locale.getDefault())
                    .substring(0, 16);
            LogUtils.i(TAG, "getSeed first encrypt text.");
            EncryptFileUtils.saveStrWithSuffix(context, obtainSeed, "keystore", true);
        } else {
            String obtainSeed2 = EncryptFileUtils.loadSplitStringWithSuffix(context, "keystore", true, FILE_NAME);
            if (TextUtils.isEmpty(obtainSeed2)) {
                // An empty keystore seed falls back to the "encode" seed, and nothing is written.
                return EncryptFileUtils.loadSplitStringWithSuffix(context, "encode", false, FILE_NAME);
            }
            obtainSeed = obtainSeed2;
            if (PasswordEncrypter.hasEncodedSeed(context, FILE_NAME)) {
                return obtainSeed2;
            }
        }
        // This is reached for a newly generated seed, or for a keystore seed whose encoded copy is
        // absent; both are stored under "encode".
        EncryptFileUtils.saveStrWithSuffix(context, obtainSeed, "encode", false);
        return obtainSeed;
    }
}
