package com.hihonor.uikit.hwadvancednumberpicker.widget;

/**
 * The interface on value change listener.
 *
 */
public interface HwAdvancedNumberPicker$OnValueChangeListener {
    /**
     * Callback interface called for each value change
     *
     * @param picker The picker associated with the listener.
     * @param oldVal The previous value.
     * @param newVal The new value.
     */
    void onValueChange(HwAdvancedNumberPicker picker, int oldVal, int newVal);
}
