package com.hihonor.uikit.hwadvancednumberpicker.widget;

/**
 * The interface on color change listener.
 *
 */
public interface HwAdvancedNumberPicker$OnColorChangeListener {
    /**
     * Callback interface called for each color change
     *
     * @param picker The picker associated with the listener.
     */
    void onColorChange(HwAdvancedNumberPicker picker);
}
