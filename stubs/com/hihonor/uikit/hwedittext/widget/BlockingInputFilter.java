// Stand-in for Honor's UI kit HnPinEditText part BlockingInputFilter: refuses every edit while a complete PIN is
// being handled.
package com.hihonor.uikit.hwedittext.widget;

import android.text.InputFilter;
import android.text.Spanned;

class BlockingInputFilter implements InputFilter {
    private final HnPinEditText pinView;

    BlockingInputFilter(HnPinEditText pinView) {
        this.pinView = pinView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Keeps the replaced range as it was, so neither typing nor deleting changes the PIN.
        return dest.subSequence(dstart, dend);
    }
}
