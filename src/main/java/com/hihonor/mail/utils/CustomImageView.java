/*
 * Image view with a rounded-corner background whose height is fixed from its measured width,
 * either equal to it or 0.5625 of it, for a 16:9 box. Both the square flag and the corner radius
 * come from the CustomImageView styleable attributes, with a dimen resource as the default radius.
 */
package com.hihonor.mail.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.hihonor.email.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

public class CustomImageView extends HwImageView {

    private boolean square;

    public CustomImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CustomImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet,
                com.android.email.R.styleable.CustomImageView);
        // Attribute index 1 is the square flag, default false; index 0 is the corner radius,
        // defaulting to picture_round_radius.
        square = styledAttributes.getBoolean(1, false);
        float cornerRadius = styledAttributes.getDimension(0,
                context.getResources().getDimensionPixelOffset(R.dimen.picture_round_radius));
        styledAttributes.recycle();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(cornerRadius);
        setBackground(gradientDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width only: for width 1080 a non-square view is 607 tall (607.5
        // truncated), a square one 1080.
        setMeasuredDimension(width, square ? width : (int) (width * 0.5625f));
    }
}
