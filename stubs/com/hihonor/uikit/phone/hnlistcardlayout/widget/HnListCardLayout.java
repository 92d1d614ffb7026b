// Stand-in for Honor's UI kit widget HnListCardLayout: a LinearLayout that shows its rows as one card, stacked
// vertically (unless the layout says otherwise) on a rounded card background (unless it has its own).
package com.hihonor.uikit.phone.hnlistcardlayout.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HnListCardLayout extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final float CORNER_RADIUS_DP = 16f;
    private static final int CARD_COLOR = 0xffffffff;

    public HnListCardLayout(Context context) {
        this(context, null);
    }

    public HnListCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnListCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "orientation") == null) {
            setOrientation(VERTICAL);
        }
        if (getBackground() == null) {
            GradientDrawable card = new GradientDrawable();
            card.setColor(CARD_COLOR);
            card.setCornerRadius(CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density);
            setBackground(card);
        }
    }
}
