/*
 * Marks stored passwords as encrypted by putting a four-character flag in front of the ciphertext
 * from PasswordEncrypter; the flag is the first four ciphertext characters shifted up by 10.
 * isFlagPswd recognises that prefix, so plainTextToFlagPswd leaves flagged values alone, and the
 * decrypting methods decrypt only flagged values and return others unchanged. The short overloads
 * pass true for hasTimeStamp, upgradeFailed and attack, so they use the random stored key.
 */
package com.hihonor.emailcommon.encrypt;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

public class PasswordUtil {
    
	/**
	 * Adds offset to every char, with 16-bit wrap; null or empty input gives "".
	 */
	private static String codeOffset(String code, int offset) {
		StringBuffer astr = new StringBuffer();
		if ((null == code) || (code.length() == 0)) {
		    LogUtils.d("PasswordUtil","codeOffset->(null == code) || (code.length() == 0)");
		    return astr.toString();
		}
		char[] charArray = code.toCharArray();
		for (char c : charArray) {
			astr.append((char) (c + offset));
		}

		return astr.toString();
	}

	public static String flagPswdToPlainText(String flagPswd, Context context) {
	    return flagPswdToPlainText(flagPswd, context, true, true, true);
	}

	public static String flagPswdToPlainText(String flagPswd, Context context,
	        boolean hasTimeStamp, boolean upgradeFailed, boolean attack) {

		if (TextUtils.isEmpty(flagPswd)) {
		    LogUtils.d("PasswordUtil","flagPswd2PlainText->flagPswd is empty");
			return "";
		}
		if (PasswordUtil.isFlagPswd(flagPswd)) {
			String temp = flagPswd.substring(4);// 如果是加过密码，长度至少4位
			temp = PasswordEncrypter.decrypt(temp, context, hasTimeStamp, upgradeFailed, attack);

			return temp;
		} else {
			return flagPswd;
		}
	}

	public static boolean isFlagPswd(String pswd) {
		int length = 4;
		// At least eight characters are needed: the four flag characters plus the four they
		// encode.
		if ((null == pswd) || (pswd.length() < (length * 2))) {
			LogUtils.d("PasswordUtil", "pswd2PlainText->(null == pswd) || (pswd.length() < length)");
			return false;
		}

		String str1 = pswd.substring(0, length);
		String str2 = pswd.substring(length, length * 2);

		// Example: "=KCP3A9F..." shifts back to "3A9F", which equals characters 4 to 7, so it
		// counts as flagged. A plaintext that happens to follow this pattern is also treated as
		// flagged.
		str1 = codeOffset(str1, -10);

		return str1.equals(str2);

	}

	public static String plainTextToFlagPswd(String plainText, Context context){
	    return plainTextToFlagPswd(plainText, context, true, true, true);
	}

	public static String plainTextToFlagPswd(String plainText, Context context,
	        boolean hasTimeStamp, boolean upgradeFailed, boolean attack) {

	    if (TextUtils.isEmpty(plainText)) {
	        return "";
	    }

		String flagPswd = null;

		if (!isFlagPswd(plainText)) {// 如果参数明文,没有加过密码
            flagPswd = PasswordEncrypter.encrypt(plainText, context, hasTimeStamp, upgradeFailed, attack);
            String pswdPre = flagPswd.substring(0, 4); // 密码前面添加一个flag
			// The flag is the first four ciphertext characters shifted by +10, e.g. "3A9F" becomes
			// "=KCP".
			flagPswd = codeOffset(pswdPre, 10) + flagPswd;
		} else {
			flagPswd = plainText;
			LogUtils.d("PasswordUtil","plainText2FlagPswd->plainText is already a FlagPswd");
		}

		return flagPswd;
	}

    public static String pswdToPlainText(String dbPswd, Context context) {

        // Null and unflagged values are returned as they are; flagged values are decrypted with
        // the default flags.
        if (PasswordUtil.isFlagPswd(dbPswd)) {
            dbPswd = PasswordUtil.flagPswdToPlainText(dbPswd, context);
        } else {
            LogUtils.d("PasswordUtil", "pswd2PlainText->dbPswd is not a FlagPswd");
        }
        return dbPswd;
    }
}
