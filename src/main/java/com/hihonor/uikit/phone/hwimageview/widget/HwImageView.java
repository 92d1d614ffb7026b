package com.hihonor.uikit.phone.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.hihonor.uikit.phone.hwunifiedinteract.widget.HwCompoundEventDetector;

/**
 * 自定义控件
 */
public class HwImageView extends com.hihonor.uikit.hwimageview.widget.HwImageView {
    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     */
    public HwImageView(@NonNull Context context) {
        // Delegates with null attributes to the two-argument constructor rather than calling
        // super(context), so both code paths share one route.
        this(context, null);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs 参数集
     */
    public HwImageView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs 参数集
     * @param defStyleAttr defStyleAttr
     */
    public HwImageView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 取组图事件侦测。
     * @return 返回组图事件侦测
     */
    @Override
    protected HwCompoundEventDetector createCompoundEventDetector() {
        // Returns a new phone-package compound event detector on every call, created with this
        // view's context.
        return new HwCompoundEventDetector(getContext());
    }

    /**
     * 取控件名
     * @return 返回控件名
     */
    @Override
    public String getHonorWidgetName() {
        // Returns this subclass's qualified name, not the parent's.
        return HwImageView.class.getName();
    }
}
