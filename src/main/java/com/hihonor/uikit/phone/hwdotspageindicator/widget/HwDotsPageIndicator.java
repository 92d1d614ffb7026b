package com.hihonor.uikit.phone.hwdotspageindicator.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * 自定义控件
 */
public class HwDotsPageIndicator extends com.hihonor.uikit.hwdotspageindicator.widget.HwDotsPageIndicator {
    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     */
    public HwDotsPageIndicator(@NonNull Context context) {
        super(context);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs 参数集
     */
    public HwDotsPageIndicator(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs 参数集
     * @param defStyleAttr defStyleAttr
     */
    public HwDotsPageIndicator(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // The style attribute is forwarded unchanged, with no default chosen here.
        super(context, attrs, defStyleAttr);
    }

    /**
     * 取控件名
     * @return 返回控件名
     */
    @Override
    public String getHonorWidgetName() {
        // The simple name binds to this subclass, so the widget name is the phone-package class,
        // not the parent it shadows.
        return HwDotsPageIndicator.class.getName();
    }
}
