package com.hihonor.uikit.phone.hwdateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * 自定义控件
 */
public class HwDateAndTimePicker extends com.hihonor.uikit.hwdateandtimepicker.widget.HwDateAndTimePicker {
    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     */
    public HwDateAndTimePicker(@NonNull Context context) {
        // Forwards only the context, so no XML attributes reach the parent from this path.
        super(context);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs 参数集
     */
    public HwDateAndTimePicker(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs 参数集
     * @param defStyleAttr defStyleAttr
     */
    public HwDateAndTimePicker(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 取控件名
     * @return 返回控件名
     */
    @Override
    public String getHonorWidgetName() {
        // Inside this class the simple name means this phone-package subclass, not the same-named
        // parent, so the reported name carries the phone package.
        return HwDateAndTimePicker.class.getName();
    }
}
