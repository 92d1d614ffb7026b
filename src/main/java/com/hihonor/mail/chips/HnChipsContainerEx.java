/*
 * Default extension point for the chips container. getInstance returns the object HnExtensionUtils
 * creates when there is one, and otherwise this class. Here every void method does nothing and
 * getGalCallBack returns null, so callers can call any method without checking which version they
 * hold.
 */
package com.hihonor.mail.chips;

import com.hihonor.emailcommon.utility.ChipsInterface;
import com.hihonor.extemsion.HnExtensionUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;

public class HnChipsContainerEx<E extends ChipsInterface> {
    public static HnChipsContainerEx getInstance() {
        HnChipsContainerEx ex = (HnChipsContainerEx) HnExtensionUtils.createObj(HnChipsContainerEx.class);
        if (ex != null) {
            return ex;
        }
        return new HnChipsContainerEx();
    }

    public HnChipsContainerEx() {
    }

    public void clearAddressSmime(ArrayList<E> arrayList, ChipsEditText chipsEditText) {
    }

    public void setGalCallBack(ChipsContainer.GalCallback chipsContainer$GalCallback) {
    }

    public ChipsContainer.GalCallback getGalCallBack() {
        return null;
    }

    public void commitOneEntry(String lastEntry) {
    }

    public void updateEncUi() {
    }

    public void setChipColor(HwTextView c, boolean isSmime) {
    }
}
