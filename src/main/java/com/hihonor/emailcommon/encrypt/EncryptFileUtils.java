/*
 * Stores a string on disk in pieces and puts it back together, optionally encrypting it first with
 * an AES key held in the Android Keystore. On save, saveStrWithSuffix may encrypt the text to
 * Base64, then computes five piece lengths. It writes those lengths, joined by "/", to a file
 * named by the SHA-1 hex of the suffix, and writes each piece to a file named by the SHA-1 of the
 * suffix plus its index, with the middle piece's chars shifted up by 2. Loading reverses this: it
 * reads the lengths file, reads and joins the pieces, unshifts the middle one and may decrypt.
 * Each encryption stores its CBC IV in SharedPreferences under a key built from the suffix, so a
 * value decrypts only when it is loaded with the suffix it was saved under.
 */
package com.hihonor.emailcommon.encrypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.Base64;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class EncryptFileUtils {
    private static final String KEY_ALGORITHM_AES = "AES";
    /**
     * Prefix of the SharedPreferences keys for IVs: with a suffix appended it names that suffix's
     * IV, and on its own it names the shared IV.
     */
    private static final String KEY_ENCRYPT_IV = "encrypt_iv";
    private static final String KEY_SHA1 = "SHA-1";
    private static final String TAG = "EncryptFileUtils";

    /**
     * Masks each byte with 255 to get 0..255, then pads to two lowercase digits, e.g. -1 gives
     * "ff" and 10 gives "0a".
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte value : bytes) {
            String hexString = Integer.toHexString(value & 255);
            if (hexString.length() == 1) {
                sb.append('0');
            }
            sb.append(hexString);
        }
        return sb.toString();
    }

    /**
     * Returns the decrypted UTF-8 text, or null when the text is empty, no IV is stored, the key
     * cannot be obtained or any step throws.
     */
    private static String decryptFromKeyStore(Context context, String text, String suffix) {
        if (TextUtils.isEmpty(text)) {
            LogUtils.e(TAG, "decryptFromKeyStore text is null");
            return null;
        }
        // CBC decryption needs the exact IV that encryption produced, so a missing IV means the
        // text cannot be decrypted.
        byte[] iv = getIv(context, suffix);
        if (iv == null || iv.length == 0) {
            LogUtils.e(TAG, "decryptFromKeyStore iv or length is null");
            return null;
        }
        SecretKey secretKey = getSecretKey();
        if (secretKey == null) {
            return null;
        }
        String message = "Unknown exception while decrypt the cipher";
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Mode 2 is Cipher.DECRYPT_MODE. The IV used is the one stored for this suffix by its
            // most recent successful encryption.
            instance.init(2, secretKey, new IvParameterSpec(iv));
            // Reverses encryptToKeyStore: the Base64 text is decoded to cipher bytes and the plain
            // bytes are read back as UTF-8.
            return new String(instance.doFinal(Base64.decode(text.getBytes("UTF-8"), 0)), "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            message = "NoSuchAlgorithmException while decrypt the cipher";
        } catch (NoSuchPaddingException e) {
            message = "NoSuchPaddingException while decrypt the cipher";
        } catch (InvalidKeyException e) {
            message = "InvalidKeyException while decrypt the cipher";
        } catch (InvalidAlgorithmParameterException e) {
            message = "InvalidAlgorithmParameterException while decrypt the cipher";
        } catch (UnsupportedEncodingException e) {
            message = "UnsupportedEncodingException while decrypt the cipher";
        } catch (IllegalBlockSizeException e) {
            message = "IllegalBlockSizeException while decrypt the cipher";
        } catch (BadPaddingException e) {
            message = "BadPaddingException while decrypt the cipher." + e.getMessage();
        } catch (Exception e) {
        }
        LogUtils.e(TAG, message);
        return null;
    }

    /**
     * Returns Base64 cipher text on success; it returns the input unchanged when the input is
     * empty, no key is available or encryption throws.
     */
    private static String encryptToKeyStore(Context context, String text, String suffix) {
        if (TextUtils.isEmpty(text)) {
            LogUtils.e(TAG, "encryptToKeyStore text is null");
            return text;
        }
        SecretKey secretKey = getSecretKey();
        if (secretKey == null) {
            LogUtils.w(TAG, " secretKey is null return");
            return text;
        }
        String message = "Unknown exception while encrypt the cipher ";
        // Stays the plain text unless encryption itself succeeded
        String result = text;
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE; no IV is passed, so the cipher makes a fresh one,
            // which getIV reads back below.
            instance.init(1, secretKey);
            result = new String(Base64.encode(instance.doFinal(text.getBytes("UTF-8")), 0), "UTF-8");
            // Each suffix keeps its own IV preference, which each successful encryption replaces.
            byte[] iv = instance.getIV();
            if (iv != null) {
                saveIv(context, iv, suffix);
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            message = "NoSuchAlgorithmException while encrypt the cipher";
        } catch (NoSuchPaddingException e) {
            message = "NoSuchPaddingException while encrypt the cipher";
        } catch (InvalidKeyException e) {
            message = "InvalidKeyException while encrypt the cipher";
        } catch (UnsupportedEncodingException e) {
            message = "UnsupportedEncodingException while encrypt the cipher";
        } catch (IllegalBlockSizeException e) {
            message = "IllegalBlockSizeException while encrypt the cipher";
        } catch (BadPaddingException e) {
            message = "BadPaddingException while encrypt the cipher" + e.getMessage();
        } catch (Exception e) {
        }
        LogUtils.e(TAG, message);
        return result;
    }

    // Splits the content into five parts: 3, 4, 4, 3 characters and the rest
    public static int[] getSplitLengths(String content, String suffix) {
        // Null, empty or shorter-than-16 content, or an empty suffix, gives an empty array, and
        // then the save steps write nothing.
        if (!TextUtils.isEmpty(content) && content.length() >= 16 && !TextUtils.isEmpty(suffix)) {
            // The first four lengths add up to 14, so for 20 chars this gives {3, 4, 4, 3, 6},
            // which covers the whole string.
            return new int[]{3, 4, 4, 3, content.length() - 14};
        }
        return new int[0];
    }

    /**
     * Cuts the content into consecutive substrings of the given lengths; the piece at index
     * lengths.length / 2 (index 2 of 5) is shifted forward, and loadSplitStringWithSuffix shifts
     * it back at the same index.
     */
    private static String[] splitString(String content, int[] lengths) {
        String[] parts = new String[lengths.length];
        if (!TextUtils.isEmpty(content) && lengths.length > 0) {
            int offset = 0;
            try {
                for (int i = 0; i < lengths.length; i++) {
                    if (i == lengths.length / 2) {
                        parts[i] = String.copyValueOf(shiftChars(content.substring(offset, lengths[i] + offset).toCharArray(), true));
                    } else {
                        parts[i] = content.substring(offset, lengths[i] + offset);
                    }
                    offset += lengths[i];
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return parts;
    }

    /**
     * Returns "" when the name is empty or the context is null; a null dirPath means the app's
     * internal files directory.
     */
    private static String getFilePath(Context context, String fileName, String dirPath) {
        if (TextUtils.isEmpty(fileName) || context == null) {
            return "";
        }
        if (dirPath == null) {
            return context.getFilesDir() + File.separator + fileName;
        }
        return dirPath + File.separator + fileName;
    }

    /**
     * Reads the whole file as UTF-8 in chunks of 4096 chars; on a missing or unreadable file the
     * text read so far is returned, possibly empty.
     */
    private static StringBuffer readFileContent(File file) {
        StringBuffer buffer = new StringBuffer();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isr);
            char[] chars = new char[4096];
            while (true) {
                int read = br.read(chars);
                if (read == -1) {
                    break;
                }
                buffer.append(chars, 0, read);
            }
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "getFileContent FileNotFoundException " + e.toString());
        } catch (IOException e) {
            LogUtils.e(TAG, "getFileContent IOException " + e.toString());
            // An unreadable file is dropped
            if (file.delete()) {
                LogUtils.e(TAG, "IOException in EncryptFileUtils");
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "fis close IOException " + e.toString());
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "isr close IOException " + e.toString());
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "br close IOException " + e.toString());
                }
            }
        }
        return buffer;
    }

    /**
     * Parses the "/"-joined lengths file; only the count of entries is used by the caller, which
     * reads that many piece files.
     */
    private static int[] readSplitLengths(Context context, String suffix, String dirPath) {
        if (TextUtils.isEmpty(suffix)) {
            return new int[0];
        }
        // When the file is missing readFileText gives "", which splits to {""}; parseInt("")
        // throws, so the result is an empty array.
        String[] split = readFileText(getFilePath(context, getSha1Key(suffix), dirPath)).split("/");
        if (split.length <= 0) {
            return new int[0];
        }
        int[] lengths = new int[split.length];
        try {
            for (int i = 0; i < split.length; i++) {
                lengths[i] = Integer.parseInt(split[i]);
            }
            return lengths;
        } catch (NumberFormatException e) {
            return new int[0];
        }
    }

    /**
     * Returns the AES key stored under a fixed alias, creating it on first use; returns null when
     * any keystore step throws.
     */
    private static SecretKey getSecretKey() {
        String message;
        SecretKey secretKey = null;
        try {
            KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            instance.load((KeyStore.LoadStoreParameter) null);
            // Keystore entries here have no password, so null is passed.
            SecretKey storedKey = (SecretKey) instance.getKey("com.hihonor.email", null);
            if (storedKey == null) {
                KeyGenerator generator = KeyGenerator.getInstance(KEY_ALGORITHM_AES, "AndroidKeyStore");
                // Purpose 3 is PURPOSE_ENCRYPT | PURPOSE_DECRYPT; the CBC mode and PKCS7Padding
                // set here match the "AES/CBC/PKCS7Padding" ciphers, and a cipher that asked for
                // another mode or padding would be refused by the key.
                generator.init(new KeyGenParameterSpec.Builder("com.hihonor.email", 3).setBlockModes(new String[]{"CBC"}).setEncryptionPaddings(new String[]{"PKCS7Padding"}).build());
                storedKey = generator.generateKey();
            }
            return storedKey;
        } catch (NoSuchAlgorithmException e) {
            message = "NoSuchAlgorithmException while getting secret key";
            LogUtils.e(TAG, message);
            return secretKey;
        } catch (KeyStoreException e) {
            message = "KeyStoreException while getting secret key";
            LogUtils.e(TAG, message);
            return secretKey;
        } catch (IOException e) {
            message = "IOException while getting secret key";
            LogUtils.e(TAG, message);
            return secretKey;
        } catch (CertificateException e) {
            message = "CertificateException while getting secret key";
            LogUtils.e(TAG, message);
            return secretKey;
        } catch (UnrecoverableEntryException e) {
            message = "UnrecoverableEntryException while getting secret key";
            LogUtils.e(TAG, message);
            return secretKey;
        } catch (NoSuchProviderException e) {
            message = "NoSuchProviderException while getting secret key";
            LogUtils.e(TAG, message);
            return secretKey;
        } catch (InvalidAlgorithmParameterException e) {
            message = "InvalidAlgorithmParameterException while getting secret key";
            LogUtils.e(TAG, message);
            return secretKey;
        } catch (Exception e) {
            message = "Unknown exception while getting secret key";
            LogUtils.e(TAG, message);
            return secretKey;
        }
    }

    /**
     * Loads from the app's internal files directory, where the save methods write.
     */
    public static String readKey(Context context, String suffix, boolean useKeyStore) {
        return loadSplitStringWithSuffix(context, suffix, useKeyStore, null);
    }

    /**
     * Returns "" when the context is null, the suffix is empty, no lengths file exists or any
     * piece file is empty; with useKeyStore it returns the decrypted text, or null when decryption
     * fails.
     */
    public static String loadSplitStringWithSuffix(Context context, String suffix, boolean useKeyStore, String dirPath) {
        StringBuffer stringBuffer = new StringBuffer("");
        if (context == null || TextUtils.isEmpty(suffix)) {
            return stringBuffer.toString();
        }
        int[] splitLengths = readSplitLengths(context, suffix, dirPath);
        if (splitLengths.length <= 0) {
            return stringBuffer.toString();
        }
        int i = 0;
        while (i < splitLengths.length) {
            // Piece i lives in the file named by the SHA-1 of the suffix with i appended, e.g.
            // suffix "a" gives names for "a0" to "a4".
            String part = readFileText(getFilePath(context, getSha1Key(suffix + i), dirPath));
            if (TextUtils.isEmpty(part)) {
                return "";
            }
            // Undoes the forward shift that splitString applied to this same middle index.
            if (i == splitLengths.length / 2) {
                part = String.copyValueOf(shiftChars(part.toCharArray(), false));
            }
            stringBuffer.append(part);
            i++;
        }
        String content = stringBuffer.toString();
        return useKeyStore ? decryptFromKeyStore(context, content, suffix) : content;
    }

    /**
     * Returns the lowercase hex digest of the UTF-8 bytes; an empty algorithm or one the platform
     * does not know falls back to the decimal String.hashCode, an empty key gives "", and any
     * other failure gives "".
     */
    public static String hashKey(String key, String algorithm) {
        if (TextUtils.isEmpty(key)) {
            LogUtils.w(TAG, "hashKeyForFile: key is empty");
            return "";
        } else if (TextUtils.isEmpty(algorithm)) {
            LogUtils.w(TAG, "hashKeyForFile: algorithm is empty");
            return String.valueOf(key.hashCode());
        } else {
            try {
                MessageDigest instance = MessageDigest.getInstance(algorithm);
                instance.update(key.getBytes("UTF-8"));
                return toHexString(instance.digest());
            } catch (NoSuchAlgorithmException e) {
                return String.valueOf(key.hashCode());
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static String getSha1Key(String key) {
        return hashKey(key, KEY_SHA1);
    }

    /**
     * Passes "" as the suffix, so the key looked up is the bare shared key and its own fallback is
     * the same key.
     */
    public static boolean hasIv(Context context) {
        return getIv(context, "") != null;
    }

    // Shifts every char by 2, forward when storing and back when loading
    private static char[] shiftChars(char[] chars, boolean forward) {
        // Char arithmetic wraps modulo 65536, so shifting back always restores the original; for
        // example 'a' becomes 'c' and back.
        char[] shifted = new char[chars.length];
        int i = 0;
        if (forward) {
            for (char c : chars) {
                shifted[i] = (char) (c + 2);
                i++;
            }
        } else {
            for (char c : chars) {
                shifted[i] = (char) (c - 2);
                i++;
            }
        }
        return shifted;
    }

    /**
     * Mode 0 is MODE_PRIVATE. Returns null when no IV has been stored or the stored value is
     * empty. A suffix without an IV of its own was saved when one shared IV served every suffix,
     * and reads that one.
     */
    private static byte[] getIv(Context context, String suffix) {
        SharedPreferences preferences = context.getSharedPreferences("EMERGENCY_PREFERENCE", 0);
        String string = preferences.getString(KEY_ENCRYPT_IV + suffix, preferences.getString(KEY_ENCRYPT_IV, ""));
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            return Base64.decode(string.getBytes("UTF-8"), 0);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "UnsupportedEncodingException whle reading IV value");
            return null;
        }
    }

    /**
     * A missing file or empty path reads as "", which callers treat as not stored.
     */
    private static String readFileText(String path) {
        return (TextUtils.isEmpty(path) || !new File(path).exists()) ? "" : readFileContent(new File(path)).toString();
    }

    /**
     * Writes the lengths to the file named by the SHA-1 of the suffix, always under the internal
     * files directory, e.g. "3/4/4/3/6".
     */
    private static void saveSplitLengths(Context context, int[] lengths, String suffix) {
        if (lengths != null && lengths.length > 0 && !TextUtils.isEmpty(suffix)) {
            StringBuffer stringBuffer = new StringBuffer("");
            for (int length : lengths) {
                stringBuffer.append(length);
                stringBuffer.append("/");
            }
            try {
                // Drops the trailing "/" added after the last length.
                appendToFile(getFilePath(context, getSha1Key(suffix), null), stringBuffer.substring(0, stringBuffer.length() - 1));
            } catch (IOException e) {
                LogUtils.w(TAG, "saveIndexFile->saveStrs " + e.toString());
            }
        }
    }

    // The shared IV, once stored, is kept for the values saved before each suffix had its own.
    private static void saveIv(Context context, byte[] iv, String suffix) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("EMERGENCY_PREFERENCE", 0);
            String value = new String(Base64.encode(iv, 0), "UTF-8");
            // The shared key is written back with its current value, or set to this IV if it is
            // absent, so only the first save ever sets it. For example, saving "a" then "b" stores
            // each under its own key, and the shared key keeps the IV from "a". apply() writes
            // asynchronously.
            preferences.edit().putString(KEY_ENCRYPT_IV + suffix, value).putString(KEY_ENCRYPT_IV, preferences.getString(KEY_ENCRYPT_IV, value)).apply();
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "UnsupportedEncodingException while saving IV value");
        }
    }

    /**
     * Does nothing for an empty string or suffix. The lengths are computed from the possibly
     * encrypted text, so the pieces on disk always add up to the stored form.
     */
    public static void saveStrWithSuffix(Context context, String str, String suffix, boolean useKeyStore) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(suffix)) {
            LogUtils.i(TAG, "saveStrWithSuffix-->useKeyStore =" + useKeyStore);
            if (useKeyStore) {
                str = encryptToKeyStore(context, str, suffix);
            }
            LogUtils.i(TAG, "saveStrWithSuffix-->start->suffix =" + HnUtils.maskEmailAddress(suffix));
            // The same lengths array drives both the index file and the pieces, so both describe
            // one split.
            int[] splitLengths = getSplitLengths(str, suffix);
            saveSplitLengths(context, splitLengths, suffix);
            saveSplitStrings(context, splitString(str, splitLengths), suffix);
            LogUtils.i(TAG, "saveStrWithSuffix-->end->suffix =" + HnUtils.maskEmailAddress(suffix));
        }
    }

    /**
     * Each piece is written separately, so an IOException on one piece is logged and the others
     * are still written.
     */
    private static void saveSplitStrings(Context context, String[] parts, String suffix) {
        if (parts != null && parts.length > 0 && !TextUtils.isEmpty(suffix) && context != null) {
            for (int i = 0; i < parts.length; i++) {
                try {
                    appendToFile(getFilePath(context, getSha1Key(suffix + i), null), parts[i]);
                } catch (IOException e) {
                    LogUtils.e(TAG, "saveStrsToFile->saveStrs " + e.toString());
                }
            }
        }
    }

    /**
     * Replaces the file's text with the content in UTF-8 and closes the writer even if writing
     * throws.
     */
    private static void appendToFile(String path, String content) throws IOException {
        // The second argument is false, so the file is truncated and the new text replaces any
        // existing content.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(path, false), "UTF-8");
        try {
            outputStreamWriter.write(content);
        } finally {
            try {
                outputStreamWriter.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "osw close IOException ");
            }
        }
    }
}
