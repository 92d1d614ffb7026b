/*
 * Both constructors end in the three-argument LinearLayout constructor, and the two-argument one
 * passes -1 as the style attribute. The interface methods return fixed zero insets and this
 * instance itself as the view.
 */
package com.hihonor.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.mail.utils.NotchAdapterUtils.NotchScreenParamsBackUp;

/**
 * Container layout for the folder list pop window; reports no notch padding of its own.
 */
public class FolderListPopWindowContainer extends LinearLayout implements NotchScreenParamsBackUp {

    public FolderListPopWindowContainer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FolderListPopWindowContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getRightPadding() {
        return 0;
    }

    @Override
    public int getLeftPadding() {
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }
}
