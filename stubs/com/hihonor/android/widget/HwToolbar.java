// Stand-in for Honor's UI widget com.hihonor.android.widget.HwToolbar: the system's tool bar. It
// is the platform's Toolbar plus a start icon (shown as the navigation button) and an end icon
// (an image button at the end edge, inside the toolbar's icon layout).
package com.hihonor.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toolbar;

public class HwToolbar extends Toolbar {
    private LinearLayout iconLayout;
    private ImageButton endIcon;

    public HwToolbar(Context context) {
        super(context);
    }

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows or hides the start icon. A null icon shows the platform's back arrow.
     */
    public void setStartIcon(boolean visible, Drawable icon, View.OnClickListener listener) {
        if (!visible) {
            setNavigationIcon(null);
            setNavigationOnClickListener(null);
            return;
        }
        Drawable shown = icon;
        if (shown == null) {
            int backId = getResources().getIdentifier("ic_ab_back_material", "drawable", "android");
            shown = backId == 0 ? null : getContext().getDrawable(backId);
        }
        setNavigationIcon(shown);
        setNavigationOnClickListener(listener);
    }

    /**
     * Shows or hides the end icon.
     */
    public void setEndIcon(boolean visible, Drawable icon, View.OnClickListener listener) {
        ensureIconLayout();
        endIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (icon != null) {
            endIcon.setImageDrawable(icon);
        }
        endIcon.setOnClickListener(listener);
    }

    /** The layout holding the end icon, or null before an end icon was set. */
    public View getIconLayout() {
        return iconLayout;
    }

    private void ensureIconLayout() {
        if (iconLayout == null) {
            iconLayout = new LinearLayout(getContext());
            iconLayout.setGravity(Gravity.CENTER_VERTICAL);
            endIcon = new ImageButton(getContext(), null, android.R.attr.actionButtonStyle);
            endIcon.setId(android.R.id.icon2);
            endIcon.setVisibility(View.GONE);
            iconLayout.addView(endIcon, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (iconLayout.getParent() == null) {
            addView(iconLayout, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
    }
}
