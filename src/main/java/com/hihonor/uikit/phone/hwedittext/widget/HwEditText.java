package com.hihonor.uikit.phone.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.hihonor.uikit.phone.hwunifiedinteract.widget.HwKeyEventDetector;

/**
 * 自定义控件
 */
public class HwEditText extends com.hihonor.uikit.hwedittext.widget.HwEditText {
    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     */
    public HwEditText(@NonNull Context context) {
        super(context);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs 参数集
     */
    public HwEditText(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs 参数集
     * @param defStyleAttr defStyleAttr
     */
    public HwEditText(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 取事件侦测
     * @return 返回按键事件侦测器。
     */
    @Override
    protected HwKeyEventDetector createKeyEventDetector() {
        // Makes the phone-package key event detector rather than the parent's type. A fresh
        // instance is built on every call, bound to this view's context.
        return new HwKeyEventDetector(getContext());
    }

    /**
     * 取控件名
     * @return 返回控件名
     */
    @Override
    public String getHonorWidgetName() {
        // Reports this subclass's fully qualified name rather than the parent's, because the
        // simple name resolves to this class.
        return HwEditText.class.getName();
    }
}
