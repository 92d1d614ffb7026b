/*
 * Runs String.replaceAll behind guards so that empty or null arguments and any exception thrown by
 * the regex engine leave the input string unchanged instead of throwing.
 */
package com.hihonor.emailcommon.utility;

import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.util.regex.PatternSyntaxException;

/*
 * secure string utils : replaceAll strings
 *
 */
public class SecureStringUtils {
    private static final String TAG = "SecureStringUtils";

    private SecureStringUtils() {

    }

    /**
     * Replaces all matches of regex; returns the source string unchanged on invalid input or error.
     */
    public static String replaceAll(final String targetString, final String regex,
                                          final String replacement) {
        // A null or empty input is returned as is, so null in gives null out.
        if (TextUtils.isEmpty(targetString)) {
            LogUtils.w(TAG, "replaceAll --> sourceString is empty");
            return targetString;
        }
        if (null == regex || null == replacement) {
            LogUtils.w(TAG, "replaceAll --> regex == null or replacement == null");
            return targetString;
        }

        String replaceAllString = targetString;
        String operatorStr = "replaceAll";
        try {
            // regex is a Java pattern and replacement may contain group references such as $1. A
            // bad pattern or an invalid reference lands in a catch below and the original string
            // is returned.
            replaceAllString = targetString.replaceAll(regex, replacement);
        } catch (PatternSyntaxException e) {
            operatorStr += "->happen PatternSyntaxException";
            LogUtils.w(TAG, operatorStr);
        } catch (IllegalArgumentException e) {
            operatorStr += "->happen IllegalArgumentException";
            LogUtils.w(TAG, operatorStr);
        } catch (IllegalStateException e) {
            operatorStr += "->happen IllegalStateException";
            LogUtils.w(TAG, operatorStr);
        } catch (Exception e) {
            operatorStr += "->happen Exception";
            LogUtils.w(TAG, operatorStr);
        }

        return replaceAllString;
    }
}
