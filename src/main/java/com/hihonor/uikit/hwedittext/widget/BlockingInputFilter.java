package com.hihonor.uikit.hwedittext.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses every edit while a complete PIN is being handled.
 */
class BlockingInputFilter implements InputFilter {
    /** Made by the PIN view whose input it blocks; the filter itself needs nothing of the view. */
    BlockingInputFilter(HnPinEditText pinView) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Keeps the replaced range as it was, so neither typing nor deleting changes the PIN.
        return dest.subSequence(dstart, dend);
    }
}
