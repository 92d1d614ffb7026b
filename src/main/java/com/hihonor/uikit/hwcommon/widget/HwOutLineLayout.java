/*
 * A single-child FrameLayout that lets its child draw past its own bounds by turning off clipping
 * on itself and on its direct parent. After the child draws normally, a child implementing
 * OutLineCallback gets the same canvas to paint an outline.
 */
package com.hihonor.uikit.hwcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 外描边背景容器View
 *
 */
public class HwOutLineLayout extends FrameLayout {

    /**
     * 内容View需实现该接口
     *
     */
    public interface OutLineCallback {
        /**
         * 描边回调接口
         *
         * @param canvas 描边父布局的canvas
         */
        void onParentDraw(Canvas canvas);
    }

    public HwOutLineLayout(@NonNull Context context) {
        this(context, null);
    }

    public HwOutLineLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwOutLineLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this, anything the child draws outside its bounds or into padding would be cut
        // off here.
        disableClipping();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is only known once attached; only this immediate parent is changed.
        disableParentClipping(getParent());
    }

    private void disableClipping() {
        setClipChildren(false);
        setClipToPadding(false);
    }

    private void disableParentClipping(ViewParent p) {
        if (p == null) {
            return;
        }
        if (p instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) p;
            g.setClipChildren(false);
            g.setClipToPadding(false);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // 只能包含一个内容View
        if (getChildCount() > 0) {
            // Extra children, including inflated ones, are silently dropped.
            return;
        }
        super.addView(child, index, params);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (canvas == null || child == null) {
            return false;
        }
        // The outline is drawn after the child, so it appears on top of the child's content.
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child instanceof OutLineCallback) {
            canvas.save();
            // Moves the origin to the child's top-left: a child at left 10, top 20 drawing at
            // (-2,-2) lands at (8,18) here.
            canvas.translate(child.getLeft(), child.getTop());
            ((OutLineCallback) child).onParentDraw(canvas);
            canvas.restore();
        }
        return result;
    }

    /**
     * 获取控件名字
     *
     * @return HwOutLineLayout
     */
    public String getHonorWidgetName() {
        return HwOutLineLayout.class.getName();
    }
}
