package com.hihonor.uikit.hwradiobutton.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hwcommon.utils.HnAdjustTextUtil;
import com.hihonor.uikit.hwradiobutton.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.hwresources.utils.HwWidgetInstantiator;

/**
 * HwRadioButton
 * <p>
 * 作用：单选按钮是手机上最常用的配置控件之一，它采用一组选择框让用户选择特定选项。
 * 它呈现了一系列的值（两项或更多），用户可从中选择一个值。
 * <p>
 * 支持根据可用空间自动调整文字大小，并可在选中状态下切换字体。
 */
public class HwRadioButton extends RadioButton {
    private static final int DEFAULT_TYPE = 1;

    /**
     * 标准控件类型
     */
    private static final int TYPE_ID = 0x0F;

    private float autoSizeMinTextSize;

    private float autoSizeStepGranularity;

    private int doubleLineHeight;

    private int singleLineHeight;

    private float originalTextSize;

    private String fontFamily;

    private String checkedFontFamily;

    private boolean uniformAutoSize;

    private HnAdjustTextUtil adjustTextUtil;

    /**
     * 此构造方法为了满足new的使用情形
     *
     * @param context 上下文
     */
    public HwRadioButton(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 此构造方法为了满足xml创建控件的使用情形
     *
     * @param context 上下文
     * @param attrs   AttributeSet
     */
    public HwRadioButton(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwRadioButtonStyle);
    }

    /**
     * 控件实现方法
     *
     * @param context  上下文
     * @param attrs    AttributeSet
     * @param defStyle 样式资源 ID
     */
    public HwRadioButton(@NonNull Context context, AttributeSet attrs, int defStyle) {
        // The theme wrapper runs as a static call inside the super() argument because instance
        // methods cannot run before the superclass constructor, and the superclass must resolve
        // its style against the wrapped context.
        super(wrapThemeContext(context, defStyle), attrs, defStyle);
        // Uses the wrapped context from super.getContext(), so these attributes resolve against
        // the same theme the superclass used.
        initAttributes(super.getContext(), attrs, defStyle);
    }

    @SuppressLint("RestrictedApi")
    private static Context wrapThemeContext(Context context, int defStyle) {
        return HwWidgetCompat.wrapContext(context, defStyle, R.style.Theme_Magic_HwRadioButton);
    }

    @SuppressLint("RestrictedApi")
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwRadioButton,
                defStyle, R.style.Widget_Magic_HwRadioButton);
        // A value of 0 for either dimension means the attribute was not given; this matters for
        // the fallback below.
        autoSizeMinTextSize =
                typedArray.getDimension(R.styleable.HwRadioButton_hnAutoSizeMinTextSize, 0);
        autoSizeStepGranularity =
                typedArray.getDimension(R.styleable.HwRadioButton_hnAutoSizeStepGranularity, 0);
        doubleLineHeight = (int) typedArray.getDimension(R.styleable.HwRadioButton_hnDoubleLineHeight, 0);
        singleLineHeight = (int) typedArray.getDimension(R.styleable.HwRadioButton_hnSingleLineHeight, 0);
        fontFamily = typedArray.getString(R.styleable.HwRadioButton_android_fontFamily);
        checkedFontFamily = typedArray.getString(R.styleable.HwRadioButton_hnCheckedFontFamily);
        // The attribute defaults to 1, and only the value 1 selects uniform resizing. Any other
        // value turns it off.
        uniformAutoSize = typedArray
                .getInt(R.styleable.HwRadioButton_hnAutoSizeTextType, 1) == 1;
        typedArray.recycle();
        // When neither custom size is given, the platform's autosize values are read first.
        // Disabling platform autosizing resets its configuration, so the order matters, and
        // afterwards only adjustTextUtil resizes the text.
        if (autoSizeMinTextSize == 0 && autoSizeStepGranularity == 0) {
            autoSizeMinTextSize = getAutoSizeMinTextSize();
            autoSizeStepGranularity = getAutoSizeStepGranularity();
            setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        }
        // Captured once, after the style is applied and before any adjustment, as the size the
        // helper starts from.
        originalTextSize = getTextSize();
        adjustTextUtil = new HnAdjustTextUtil(originalTextSize, autoSizeMinTextSize, autoSizeStepGranularity, uniformAutoSize, this);
        adjustTextUtil.setLineHeight(singleLineHeight, doubleLineHeight);
    }

    /**
     * Instantiate an instance of HwRadioButton
     *
     * @param context Current context
     * @return {@link HwRadioButton} The instantiated instance.
     */
    @Nullable
    public static HwRadioButton instantiate(@NonNull Context context) {
        String deviceClassName = HwWidgetInstantiator.getDeviceClassName(
                context,
                HwRadioButton.class,
                HwWidgetInstantiator.getCurrentType(context, TYPE_ID, DEFAULT_TYPE));
        Object realObject = HwWidgetInstantiator.instantiate(context, deviceClassName, HwRadioButton.class);
        // Returns null when instantiation yields nothing or an object that is not an
        // HwRadioButton.
        return realObject instanceof HwRadioButton ? (HwRadioButton) realObject : null;
    }

    /**
     * Get the current control name
     *
     * @return Current control name
     */
    public String getHonorWidgetName() {
        // Uses the class literal rather than getClass(), so subclasses report this base name too.
        return HwRadioButton.class.getName();
    }

    /**
     * on measure of view
     *
     * @param widthMeasureSpec  横向传入的 MeasureSpec 值
     * @param heightMeasureSpec 纵向传入的 MeasureSpec 值
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The text is adjusted before super.onMeasure so that measuring sees the adjusted size.
        // The width mode is not passed on.
        adjustTextUtil.autoText(measuredWidth, measuredHeight, heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the checked state for this single button to the specified
     * {@code checked} state. If both the normal and the checked font family
     * are set, the typeface switches to the checked font family when checked
     * and back to the normal font family when unchecked.
     *
     * @param checked The new checked state for this single button
     */
    @Override
    public void setChecked(boolean checked) {
        // The typeface is switched only when both families are set; otherwise it is left as it is.
        // If the superclass constructor calls this method, both fields are still null at that
        // point.
        if (checkedFontFamily != null && fontFamily != null) {
            setTypeface(checked ? Typeface.create(checkedFontFamily, Typeface.NORMAL)
                    : Typeface.create(fontFamily, Typeface.NORMAL));
            super.setChecked(checked);
        } else {
            super.setChecked(checked);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // A relayout is requested only when custom autosizing is active, so onMeasure runs
        // autoText again for the new text.
        if (autoSizeMinTextSize > 0 && autoSizeStepGranularity > 0) {
            requestLayout();
        }
    }
}
