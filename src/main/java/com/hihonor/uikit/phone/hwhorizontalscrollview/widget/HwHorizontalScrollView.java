package com.hihonor.uikit.phone.hwhorizontalscrollview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.hihonor.uikit.phone.hwunifiedinteract.widget.HwGenericEventDetector;

/**
 * 自定义控件
 */
public class HwHorizontalScrollView extends com.hihonor.uikit.hwhorizontalscrollview.widget.HwHorizontalScrollView {
    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     */
    public HwHorizontalScrollView(@NonNull Context context) {
        // Chains through the two-argument constructor with null attributes instead of calling
        // super(context). Any setup added there also runs for views built in code.
        this(context, null);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs 参数集
     */
    public HwHorizontalScrollView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 自定义控件构造方法
     * @param context 自定义控件在布局文件中的上下文
     * @param attrs 参数集
     * @param defStyleAttr defStyleAttr
     */
    public HwHorizontalScrollView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 取事件侦测
     * @return 返回滑鼠事件侦测器。
     */

    @Override
    protected HwGenericEventDetector createGenericEventDetector() {
        // Supplies the phone-package generic event detector. Each call builds a new one from this
        // view's context.
        return new HwGenericEventDetector(getContext());
    }

    /**
     * 取控件名
     * @return 返回控件名
     */
    @Override
    public String getHonorWidgetName() {
        // The simple name refers to this subclass, not the same-named parent.
        return HwHorizontalScrollView.class.getName();
    }
}
