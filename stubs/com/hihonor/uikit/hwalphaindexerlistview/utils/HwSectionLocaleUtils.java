// Stand-in for Honor's UI kit HwSectionLocaleUtils: the index letter (section label) under which a name is listed
// in the current locale, from the platform's ICU alphabetic index.
package com.hihonor.uikit.hwalphaindexerlistview.utils;

import android.icu.text.AlphabeticIndex;

import java.util.Locale;

public final class HwSectionLocaleUtils {
    private static HwSectionLocaleUtils sInstance;

    private final AlphabeticIndex.ImmutableIndex<?> mIndex;

    private HwSectionLocaleUtils() {
        mIndex = new AlphabeticIndex<>(Locale.getDefault()).addLabels(Locale.ENGLISH).buildImmutableIndex();
    }

    public static synchronized HwSectionLocaleUtils getInstance() {
        if (sInstance == null) {
            sInstance = new HwSectionLocaleUtils();
        }
        return sInstance;
    }

    /** The label of the section the name sorts into, such as "A", or "…" for names outside the alphabet. */
    public String getLabel(String name) {
        return mIndex.getBucket(mIndex.getBucketIndex(name)).getLabel();
    }
}
