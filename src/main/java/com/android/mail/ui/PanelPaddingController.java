package com.android.mail.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * Keeps a settings panel from stretching across a wide screen: on screens at least 600dp wide the
 * panel view gets equal side padding so its content is at most {@link #MAX_CONTENT_WIDTH_DP} wide
 * (but never less than a small margin), and the padding is worked out again on each configuration
 * change.
 */
public class PanelPaddingController {
    private static final int WIDE_SCREEN_DP = 600;
    private static final int MAX_CONTENT_WIDTH_DP = 720;
    private static final int MIN_SIDE_PADDING_DP = 24;

    private final Context context;
    private View panelView;
    private int baseStart = -1;
    private int baseEnd = -1;

    public PanelPaddingController(Context context) {
        this.context = context;
    }

    /** Pads view now and on later configuration changes. */
    public void attach(View view) {
        panelView = view;
        baseStart = -1;
        baseEnd = -1;
        update(context.getResources().getConfiguration());
    }

    public void attachListView(View listView) {
        attach(listView);
    }

    public void attachView(View view) {
        attach(view);
    }

    public void bindView(View view) {
        attach(view);
    }

    public void setPanelView(View view) {
        attach(view);
    }

    public void applyPadding(View view) {
        attach(view);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        update(newConfig);
    }

    public void updateConfiguration(Configuration newConfig) {
        update(newConfig);
    }

    private void update(Configuration config) {
        if (panelView == null || config == null) {
            return;
        }
        if (baseStart < 0) {
            baseStart = panelView.getPaddingStart();
            baseEnd = panelView.getPaddingEnd();
        }
        float density = context.getResources().getDisplayMetrics().density;
        int widthDp = config.screenWidthDp;
        int sideDp = 0;
        if (widthDp >= WIDE_SCREEN_DP) {
            sideDp = Math.max(MIN_SIDE_PADDING_DP, (widthDp - MAX_CONTENT_WIDTH_DP) / 2);
        }
        int side = Math.round(sideDp * density);
        panelView.setPaddingRelative(baseStart + side, panelView.getPaddingTop(), baseEnd + side,
                panelView.getPaddingBottom());
    }
}
