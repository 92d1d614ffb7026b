/*
 * S/MIME-aware version of the chips container extension; each method acts only when S/MIME is
 * reported enabled. It stores a GAL callback, forwards a committed entry to onGalSearch, and
 * signals onGalLoadFinished after clearing recipients or when the encryption UI needs updating.
 * setChipColor tints a chip by whether its recipient supports S/MIME.
 */
package com.hihonor.mail.chips;

import com.android.emailcommon.security.SmimeUtilities;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.ChipsInterface;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;

public class HnChipsContainerExImpl<E extends ChipsInterface> extends HnChipsContainerEx<E> {
    private ChipsContainer.GalCallback mGalCallback;
    /**
     * Read once when the instance is created. While false, the setter discards the callback and
     * the getter returns null.
     */
    private boolean mIsSimieEnabled = SmimeUtilities.isHnSmimeEnabled();

    @Override
    public void setGalCallBack(ChipsContainer.GalCallback callback) {
        if (this.mIsSimieEnabled) {
            this.mGalCallback = callback;
        }
    }

    @Override
    public ChipsContainer.GalCallback getGalCallBack() {
        if (this.mIsSimieEnabled) {
            return this.mGalCallback;
        }
        return null;
    }

    @Override
    public void commitOneEntry(String lastEntry) {
        // A null entry or a missing callback leaves the call without effect.
        if (this.mIsSimieEnabled && lastEntry != null && this.mGalCallback != null) {
            this.mGalCallback.onGalSearch(lastEntry);
        }
    }

    @Override
    public void clearAddressSmime(ArrayList<E> dstEntries, ChipsEditText recipientEditTextView) {
        if (this.mIsSimieEnabled) {
            if (recipientEditTextView != null && dstEntries != null) {
                // The list and the editable text are both cleared before the callback is notified,
                // so onGalLoadFinished sees an empty field.
                dstEntries.clear();
                recipientEditTextView.getText().clear();
                if (this.mGalCallback != null) {
                    this.mGalCallback.onGalLoadFinished();
                }
                recipientEditTextView.setText("");
            }
        }
    }

    @Override
    public void updateEncUi() {
        if (this.mIsSimieEnabled && this.mGalCallback != null) {
            this.mGalCallback.onGalLoadFinished();
        }
    }

    @Override
    public void setChipColor(HwTextView c, boolean isSmime) {
        if (this.mIsSimieEnabled && c != null) {
            // S/MIME chips use the resource HnUtils.getAttrResId returns for this theme attribute;
            // other chips use magic_functional_red.
            int attrResId = HnUtils.getAttrResId(c.getContext(), 33620227, R.color.functional_blue_text);
            int colorId = isSmime ? attrResId : R.color.magic_functional_red;
            c.setTextColor(c.getContext().getColor(colorId));
        }
    }
}
