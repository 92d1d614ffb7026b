// Stand-in for Honor's UI widget com.hihonor.android.widget.HwBottomNavigationView: a row of
// tabs along the bottom edge, each an icon over a title. Tapping a tab, or checking it from code,
// checks it and tells the listener which tab was selected, unselected or selected again.
package com.hihonor.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HwBottomNavigationView extends LinearLayout {
    /** Told about tab selection changes. */
    public interface BottemNavListener {
        void onBottemNavItemSelected(MenuItem item, int position);

        void onBottemNavItemUnselected(MenuItem item, int position);

        void onBottemNavItemReselected(MenuItem item, int position);
    }

    private final Menu menu;
    private final List<TextView> itemViews = new ArrayList<>();
    private BottemNavListener listener;
    private int checkedPosition = -1;
    private boolean portLayout;

    public HwBottomNavigationView(Context context) {
        this(context, null);
    }

    public HwBottomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // A PopupMenu's menu is the platform's own Menu implementation.
        menu = new PopupMenu(context, this).getMenu();
    }

    /**
     * In the portrait layout the icon sits above the title; otherwise beside it.
     */
    public void setPortLayout(boolean isPortLayout) {
        portLayout = isPortLayout;
        for (TextView view : itemViews) {
            placeIcon(view, view.getCompoundDrawablesRelative());
        }
    }

    public void addMenu(CharSequence title, Drawable icon) {
        final int position = itemViews.size();
        menu.add(Menu.NONE, position, position, title).setIcon(icon);
        TextView view = new TextView(getContext());
        view.setText(title);
        view.setGravity(Gravity.CENTER);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        placeIcon(view, new Drawable[] {icon, null, null, null});
        view.setOnClickListener(v -> setItemChecked(position));
        itemViews.add(view);
        addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void placeIcon(TextView view, Drawable[] drawables) {
        Drawable icon = drawables[0] != null ? drawables[0] : drawables[1];
        if (portLayout) {
            view.setCompoundDrawablesRelative(null, icon, null, null);
        } else {
            view.setCompoundDrawablesRelative(icon, null, null, null);
        }
    }

    public void setBottemNavListener(BottemNavListener listener) {
        this.listener = listener;
    }

    /** Checks the tab at this position and reports the change to the listener. */
    public void setItemChecked(int position) {
        if (position < 0 || position >= itemViews.size()) {
            return;
        }
        int previous = checkedPosition;
        checkedPosition = position;
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setSelected(i == position);
        }
        if (listener == null) {
            return;
        }
        if (previous == position) {
            listener.onBottemNavItemReselected(menu.getItem(position), position);
            return;
        }
        if (previous >= 0) {
            listener.onBottemNavItemUnselected(menu.getItem(previous), previous);
        }
        listener.onBottemNavItemSelected(menu.getItem(position), position);
    }
}
