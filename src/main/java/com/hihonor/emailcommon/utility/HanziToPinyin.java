package com.hihonor.emailcommon.utility;

import android.icu.text.Transliterator;

import com.android.baseutils.LogUtils;

/**
 * Turns Chinese characters into their pinyin (without tones, lower case), for sort keys and
 * search. Other characters are kept as they are.
 */
public class HanziToPinyin {
    private static final String TAG = "HanziToPinyin";

    private static HanziToPinyin sInstance;

    private final Transliterator mTransliterator;

    private HanziToPinyin() {
        Transliterator transliterator = null;
        try {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "no Han-Latin transliterator, text is kept as is");
        }
        mTransliterator = transliterator;
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /** The text with each Chinese character replaced by its pinyin, run together: 张三 → zhangsan. */
    public String toPinyin(String text) {
        return convert(text, false);
    }

    /** The same with the syllables apart: 张三 → zhang san. */
    public String getPinyin(String text) {
        return convert(text, true);
    }

    private String convert(String text, boolean separate) {
        if (text == null || mTransliterator == null) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length() * 3);
        boolean lastWasHan = false;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            String ch = new String(Character.toChars(codePoint));
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                if (separate && sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
                    sb.append(' ');
                }
                sb.append(mTransliterator.transliterate(ch));
                lastWasHan = true;
            } else {
                if (separate && lastWasHan && codePoint != ' ') {
                    sb.append(' ');
                }
                sb.append(ch);
                lastWasHan = false;
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }
}
