/*
 * Encrypts and decrypts password strings with a key chosen by getSeed, passing the UTF-8 key bytes
 * and the caller's flags to AES128_HEX. With upgradeFailed false, the key is rebuilt on every call
 * from a fixed default seed scrambled with the last eight characters of the device id. With
 * upgradeFailed true, a random 16-hex-character key is created once, kept in files under the
 * "keystore" and "encode" suffixes through EncryptFileUtils, and cached in sRandomSecretKey.
 * encrypt and decrypt need the same upgradeFailed value, since otherwise the key comes from the
 * other branch.
 */
package com.hihonor.emailcommon.encrypt;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.Device;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PasswordEncrypter {
    /**
     * Random key held for the process after getSeed first loads or creates it; it is checked
     * before any file, so later calls skip the storage reads.
     */
    private static String sRandomSecretKey = null;

    /**
     * Moves the last numSpared characters to the front. Reversing both parts and then the joined
     * string yields str2 + str1, so "abcdefgh" with 3 gives "fghabcde". A numSpared above the
     * length throws.
     */
    private static String mixSeed(String seed, int numSpared) {
        String str1 = seed.substring(0, seed.length() - numSpared);
        String str2 = seed.substring(seed.length() - numSpared, seed.length());
        return reverse(reverse(str1) + reverse(str2));
    }
    
    /**
     * Interleaves the first eight seed characters with the eight confusion characters, then
     * rotates the result right by seven places. If that does not yield 16 characters, or an index
     * overruns, it falls back to a fixed key.
     */
    private static String confuseSeed(String seed,String confusion){
        StringBuffer result = new StringBuffer();
        try{
            // Confusion character i goes to odd slot 2i+1 and seed character i to even slot
            // 2*pos[i]. Slot 2 is never filled because pos lacks 1, so with seed s0..s7 and
            // confusion ABCDEFGH the filled slots read s3 A B s7 C s2 D s5 E s0 F s4 G s6 H s1.
            int[] pos = {5,8,3,0,6,4,7,2};
            char[] charConfusion = confusion.toCharArray();
            char[] buf = new char[confusion.length() * 2 + 1];
            for(int i = 0; i < charConfusion.length; i++){
                buf[(i * 2) + 1] = charConfusion[i];
                buf[(pos[i] * 2)] = seed.charAt(i);
            }
            // Unfilled slots are dropped here, as is any '\0' character taken from the inputs, so
            // a '\0' input shortens the result and triggers the fallback below.
            for(int i = 0; i < buf.length; i++){
                if(buf[i] != '\0'){
                    result.append(buf[i]);
                }
            }
            String resultString = result.toString();
            int shift = 7;
            // Each pass moves the last character to the front, so seven passes turn the example
            // above into s0 F s4 G s6 H s1 s3 A B s7 C s2 D s5 E.
            while(shift != 0){
                if (shift > 0) {
                    resultString = resultString.charAt(resultString.length() - 1)+resultString.substring(0,resultString.length()-1);
                    shift--;
                }else{
                    resultString = resultString.substring(1)+resultString.charAt(0);
                    shift++;
                }
            }
            if(resultString.length() != 16){
                //key长度错误或者异常情况采用默认key
                resultString = "19860903" + getDefaultSeed();
            }
            return resultString;
        }catch(IndexOutOfBoundsException e){
            // A confusion string longer than eight overruns pos, and a seed shorter than eight
            // overruns charAt; both cases land here and get the same fallback key.
            LogUtils.e("PasswordEncrypter","confusionSeed->Exception e : ",e);
            return "19860903" + getDefaultSeed();
        }
    }

    /**
     * Decrypts with the UTF-8 bytes of the getSeed key; a null result from AES128_HEX becomes "".
     * Exceptions not named in the catches reach the caller.
     */
    protected static String decrypt(String text, Context context, boolean hasTimeStamp,
            boolean upgradeFailed, boolean attack) {
        // on a decryption error the input text is handed back unchanged
        String decryptResult = text;

        try {
            byte[] textBytes = AES128_HEX.decryptFromHex(text, getSeed(context, upgradeFailed).getBytes("utf-8"),
                    0, hasTimeStamp, attack == true);
            if (null == textBytes) {
                LogUtils.w("PasswordEncrypter", "decrypter->bytes is null!!");
                decryptResult = "";
            } else {
                decryptResult = new String(textBytes, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("PasswordEncrypter", "decrypter->UnsupportedEncodingException:" + e.toString());
        } catch (BadPaddingException e) {
            LogUtils.e("PasswordEncrypter", "decrypter->BadPaddingException:" + e.toString());
        } catch (IllegalBlockSizeException e) {
            LogUtils.e("PasswordEncrypter", "decrypter->IllegalBlockSizeException:" + e.toString());
        } catch (InvalidKeyException e) {
            LogUtils.e("PasswordEncrypter", "decrypter->InvalidKeyException:" + e.toString());
        } catch (NoSuchAlgorithmException e) {
        	LogUtils.e("PasswordEncrypter", "decrypter->NoSuchAlgorithmException:" + e.toString());
        } catch (NoSuchPaddingException e) {
        	LogUtils.e("PasswordEncrypter", "decrypter->NoSuchPaddingException:" + e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            LogUtils.e("PasswordEncrypter", "decrypter->InvalidAlgorithmParameterException:" + e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.e("PasswordEncrypter", "decrypter->ArrayIndexOutOfBoundsException:" + e.toString());
        }
        return decryptResult;
    }

    /**
     * Returns "" for null or empty text, and also when any exception is thrown, because
     * encryptResult keeps its initial value; otherwise it returns AES128_HEX's output for the
     * UTF-8 bytes.
     */
    public static String encrypt(String text, Context context, boolean timeStampFlag,
            boolean upgradeFailed, boolean attack) {

        String encryptResult = "";
        if (TextUtils.isEmpty(text)) {
            LogUtils.w("PasswordEncrypter", "password is empty");
            return encryptResult;
        }
        try {
            byte[] textBytes = text.getBytes("utf-8");
            encryptResult = AES128_HEX.encryptToHex(textBytes, 0, getSeed(context, upgradeFailed)
                    .getBytes("utf-8"), 0, timeStampFlag, attack == true);
        } catch (Exception e) {
            LogUtils.e("PasswordEncrypter", "encrypter->Exception:", e);
        }
        return encryptResult;
    }

    /**
     * Builds the fixed base key. The 16 hex digits become 8 bytes, which are read as UTF-8,
     * rotated by mixSeed so the last three characters lead, then masked by xorString. Returns ""
     * only if UTF-8 is unsupported.
     */
    private static String getDefaultSeed() {
        String seed = "3F4D6F4D6B393B39";
        try {
            byte[] hexBytes = HEX.fromHexString(seed);
            String keyResult = new String(hexBytes, "UTF-8");
            keyResult = mixSeed(keyResult, 3);
            return xorString(keyResult);
        } catch (UnsupportedEncodingException e) {
            LogUtils.w("PasswordEncrypter", "getDefaultSeedStr e =" + e);
        }
        return "";
    }

    /**
     * Chooses the key source by upgradeFailed; only the random-key branch reads, writes or caches
     * stored keys.
     */
    private static String getSeed(Context context, boolean upgradeFailed) {
        String seed = null;
        // seed derived from the device id
    	if (!upgradeFailed) {
            String deviceID = null;
            try {
                deviceID = Device.getDeviceId(context);
            } catch (Exception e) {
                LogUtils.e("PasswordEncrypter", "getDeviceId failed, Unknown exception");
            }
            // Takes the last eight characters of the device id, e.g. "...12345678" gives
            // "12345678". A shorter id or a failed lookup uses the fixed string, so confuseSeed
            // always receives eight characters.
            String confuDeviceID = (null != deviceID && deviceID.length() >= 8) ? deviceID
                    .substring(deviceID.length() - 8) : "19860903";
            // Recomputed on each call and never cached, so a different device id yields a
            // different key.
            seed = confuseSeed(getDefaultSeed(), confuDeviceID);
            return seed;
        }
		
		// When EncryptFileUtils.hasIv is false, the cached key is written back to the "keystore"
		// copy.
		if (sRandomSecretKey != null) {
	    	if (!EncryptFileUtils.hasIv(context)) {
	    		EncryptFileUtils.saveStrWithSuffix(context, sRandomSecretKey,
	    		        "keystore", true);
	    		LogUtils.w("PasswordEncrypter", "getSeed keystore not handle and sRandomSecretKey != null");
	    	}
			seed = sRandomSecretKey;
		} 
		else {
            // The "keystore" copy is preferred. The "encode" copy is read when the keystore copy
            // is empty, and is written from the keystore copy when it is missing.
            if (EncryptFileUtils.hasIv(context)) {
    			String keystoreString = EncryptFileUtils.readKey(context,
    			        "keystore", true);
    			if (TextUtils.isEmpty(keystoreString)) {
    			    // keystore copy is empty, fall back to the "encode" copy
    			    keystoreString = EncryptFileUtils.readKey(context,
    			            "encode", false);
    			} else if (!hasEncodedSeed(context, null)) {
    			    EncryptFileUtils.saveStrWithSuffix(context, keystoreString,
    			            "encode", false);
    			}
    			sRandomSecretKey = keystoreString;
    			seed = keystoreString;
            } else {
                // Without an IV the "encode" copy is read and mirrored into the keystore; if it is
                // empty, a new key is made and saved to both copies.
                seed = EncryptFileUtils.readKey(context, "encode", false);
                
    			if (TextUtils.isEmpty(seed)) {
    				SecureRandom secureRandom = new SecureRandom();
    				// 8 random bytes give 16 uppercase hex characters, the same length confuseSeed
    				// requires of the device-based key.
    				byte[] seedBytes = new byte[8];
    				secureRandom.nextBytes(seedBytes);
    	            seed = toHexString(seedBytes);
    	            LogUtils.i("PasswordEncrypter", "getSeed first encrypt text.");
    	            EncryptFileUtils.saveStrWithSuffix(context, seed,
    	                    "keystore", true);
    	            EncryptFileUtils.saveStrWithSuffix(context, seed,
    	                    "encode", false);
    			} else {
    			    EncryptFileUtils.saveStrWithSuffix(context, seed,
    			            "keystore", true);
    			}
    			sRandomSecretKey = seed;
            }
		}
        return seed;
    }
    
    /**
     * True when the "encode" copy loaded for di is non-empty; getSeed passes null for di.
     */
    public static boolean hasEncodedSeed(Context context, String di) {
        String app_seed = EncryptFileUtils.loadSplitStringWithSuffix(context,
                "encode", false, di);
        return  !TextUtils.isEmpty(app_seed);
    }
    
    /**
     * Swaps characters from both ends toward the middle; an odd length leaves the middle one in
     * place, e.g. "abc" becomes "cba".
     */
    private static String reverse(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length / 2; i++) {
                char tmp = c[i];
                c[i] = c[c.length - 1 - i];
                c[c.length - 1 - i] = tmp;
        }
        return String.valueOf(c);
    }

    /**
     * XORs byte i with i + length, so an 8-byte string uses masks 8 through 15. Those masks change
     * only the low four bits, so ASCII bytes stay ASCII and the character count is kept.
     */
    private static String xorString(String str) throws UnsupportedEncodingException {
        byte[] xor = str.getBytes("UTF-8");
        for (int i = 0; i < xor.length; i++) {
            xor[i] = (byte) (xor[i] ^ (i + xor.length));
        }
        return new String(xor, "UTF-8");
    }

    private static String toHexString(byte[] b) {
        int length = 2 * b.length;
        StringBuilder stringbuilder = new StringBuilder(length);
        char[] ac = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
                'D', 'E', 'F' };
        for (byte aB : b) {
            // The & 0xF after the shift drops sign bits of negative bytes: byte 0xAF (-81) >> 4 is
            // -6, and -6 & 0xF is 10, giving 'A'; the low nibble then gives 'F'.
            stringbuilder.append(ac[(aB >> 4) & 0xF]);
            stringbuilder.append(ac[aB & 0xF]);
        }
        return stringbuilder.toString();
    }
}
