// Stand-in for Honor's UI kit HwTextPinyinUtil: spells Chinese characters in pinyin (without tone marks), through
// the platform's ICU transliterator; other text is passed through.
package com.hihonor.uikit.hwalphaindexerlistview.utils;

import android.icu.text.Transliterator;

public final class HwTextPinyinUtil {
    private static HwTextPinyinUtil sInstance;

    private final Transliterator mTransliterator;

    private HwTextPinyinUtil() {
        mTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");
    }

    public static synchronized HwTextPinyinUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HwTextPinyinUtil();
        }
        return sInstance;
    }

    public String convert(String text) {
        return text == null ? null : mTransliterator.transliterate(text);
    }
}
