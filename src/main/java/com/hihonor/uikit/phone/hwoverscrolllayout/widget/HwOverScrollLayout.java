package com.hihonor.uikit.phone.hwoverscrolllayout.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自定义控件
 */
public class HwOverScrollLayout extends com.hihonor.uikit.hwoverscrolllayout.widget.HwOverScrollLayout {
    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     */
    public HwOverScrollLayout(Context context) {
        // Unlike the scroll view and image view, this calls the parent's one-argument constructor
        // directly.
        super(context);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs attrs
     */
    public HwOverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs 参数集
     * @param defStyleAttr defStyleAttr
     */
    public HwOverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 取控件名
     * @return 返回控件名
     */
    @Override
    public String getHonorWidgetName() {
        // The simple name means this phone-package class, so the result differs from the parent's
        // class name.
        return HwOverScrollLayout.class.getName();
    }
}
