/*
 * A LinearLayout that caps its height at a limit for the current orientation, read from its XML
 * attributes, and leaves width measurement to LinearLayout.
 */
package com.hihonor.mail.conversation.composepanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnComposeBottomEditView extends LinearLayout {

    /**
     * A value of -1 means no cap, since onMeasure applies a limit only when it is positive.
     * match_parent and wrap_content, which getLayoutDimension returns as negative values, also
     * mean no cap.
     */
    private int portraitHeight = -1;
    private int landscapeHeight = -1;

    public HnComposeBottomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HnComposeBottomEditView);
        portraitHeight = a.getLayoutDimension(0, portraitHeight);
        landscapeHeight = a.getLayoutDimension(1, landscapeHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight;
        int oldHeight;

        // The limit is chosen again on every measure pass, so a rotation switches it without a new
        // view.
        if (HnUtils.isOrientationLandscape(getResources())) {
            oldHeight = landscapeHeight;
        } else {
            oldHeight = portraitHeight;
        }

        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        // For example, an AT_MOST spec of 900 px with a portrait limit of 600 px measures the
        // children against AT_MOST 600. A parent size below the limit is kept as it is.
        if (maxHeight > oldHeight && oldHeight > 0) {
            maxHeight = oldHeight;
        }

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                setMeasuredDimension(getMeasuredWidth(), maxHeight);
                super.onMeasure(widthMeasureSpec, maxHeight | MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.AT_MOST:
                setMeasuredDimension(getMeasuredWidth(), maxHeight);
                super.onMeasure(widthMeasureSpec, maxHeight | MeasureSpec.AT_MOST);
                break;
            // UNSPECIFIED specs pass through unchanged, so no limit is applied.
            default:
                setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                break;
        }
    }
}
