// Stand-in for Honor's UI kit HnBlurSwitch: blurs what lies behind a region of a view at a blur grade. The
// platform cannot blur what lies behind part of a view, so this stand-in only redraws the view when the region
// changes.
package com.hihonor.uikit.hnblurswitch.widget;

import android.content.Context;
import android.graphics.Path;
import android.view.View;

public class HnBlurSwitch {
    private final View mView;

    public HnBlurSwitch(Context context, View view, int blurGrade) {
        mView = view;
    }

    /** Sets the blurred region to the inside of the path. */
    public void setBlurOutLine(Path outline) {
        mView.invalidate();
    }

    /** Sets the blurred region to the rectangle. */
    public void setBlurOutLine(int left, int top, int right, int bottom) {
        mView.invalidate();
    }
}
