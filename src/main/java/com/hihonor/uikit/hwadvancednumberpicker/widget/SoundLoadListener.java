/*
 * Registered as a SoundPool load listener, it sets the picker's mIsSoundLoaded flag when a sample
 * finishes loading with status 0, which SoundPool reports for success. The sample id is ignored,
 * and a failed load leaves the flag as it was.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.media.SoundPool;

/**
 * Marks the picker's sound as loaded once loading succeeds.
 *
 */
class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final HwAdvancedNumberPicker picker;

    SoundLoadListener(HwAdvancedNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (status == 0) {
            picker.mIsSoundLoaded = true;
        }
    }
}
