/*
 * Phone variant of the base advanced number picker: its constructors pass straight to the base
 * class, and its two overrides supply the phone package's generic event detector and report this
 * subclass's class name as the widget name.
 */
package com.hihonor.uikit.phone.hwadvancednumberpicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.hihonor.uikit.phone.hwunifiedinteract.widget.HwGenericEventDetector;

/**
 * HwAdvancedNumberPicker phone
 */
public class HwAdvancedNumberPicker extends com.hihonor.uikit.hwadvancednumberpicker.widget.HwAdvancedNumberPicker {
    /**
     * Constructor
     *
     * @param context context
     */
    public HwAdvancedNumberPicker(@NonNull Context context) {
        // Passes null attributes, so only the base class defaults apply.
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attrs
     */
    public HwAdvancedNumberPicker(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public HwAdvancedNumberPicker(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected HwGenericEventDetector createGenericEventDetector() {
        // Builds the detector from this view's own context.
        return new HwGenericEventDetector(getContext());
    }

    @Override
    public String getHonorWidgetName() {
        // The simple name here resolves to this phone class, not the base class it shadows, so
        // this returns the phone package's fully qualified name.
        return HwAdvancedNumberPicker.class.getName();
    }
}
