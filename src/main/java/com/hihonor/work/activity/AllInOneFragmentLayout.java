/*
 * Builds the All-In-One screen layout. It adds a bottom navigation bar with one menu entry per tab
 * and decides whether the screen shows one or two columns. It keeps the bar width, the split line,
 * the toolbar padding and the email controller in step with that choice. Each
 * refreshFragmentLayout call recomputes the column count, sizes the bar to the full width or to
 * the left pane, and reports only changes of two-column mode to the controller. The split mode and
 * the diagonal bounds are mirrored locally from their setters so the column override can read
 * them.
 */
package com.hihonor.work.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.ui.MailActionBarView;
import com.android.mail.utils.HnMultiWindowHelper;
import com.android.mail.utils.Utils;
import com.hihonor.android.app.HwFragmentLayout;
import com.hihonor.android.widget.HwBottomNavigationView;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.FoldableScreenHelper;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.work.email.EmailModule;

import java.util.ArrayList;

public class AllInOneFragmentLayout extends HwFragmentLayout {
    private static final String TAG = "AllInOneFragmentLayout";

    /**
     * Split mode under which the foldable two-column override may apply; also the starting value
     * of splitMode.
     */
    private static final int ALWAYS_SEPARATED = 0;

    /**
     * Two-column state from the last refreshFragmentLayout, used to detect mode changes;
     * isTwoColumnMode(false) returns it.
     */
    private boolean twoColumns;

    private HwBottomNavigationView bottomNavigationView;

    private Context context;

    /**
     * Mirror of the value last passed to setSplitMode, read by isFoldedSplitMode.
     */
    private int splitMode = ALWAYS_SEPARATED;

    /**
     * Kept so refreshFragmentLayout can change only the width and reapply the same params to the
     * bar.
     */
    private RelativeLayout.LayoutParams mNavParams;

    private EmailModule emailModule;

    /**
     * Fixed in initialize from the collaboration setting; it stays false if initialize returns
     * early, so updateNavVisibility never touches a bar that was not built.
     */
    private boolean bottomNavVisible;
    /**
     * Inclusive diagonal bounds for the portrait two-column override; setSeparateDeviceSize
     * replaces each one only with a positive value.
     */
    private double min = 5.5;
    private double max = 8;

    public AllInOneFragmentLayout(final Context context, ArrayList<TabItem> tabList, final EmailModule emailModule) {
        super(context);

        initialize(context, tabList, emailModule);
    }

    private void addMenuItem(String title, int iconTypeRes) {
        if (bottomNavigationView == null || context == null) {
            return;
        }

        Drawable iconType = context.getDrawable(iconTypeRes);
        this.bottomNavigationView.addMenu(title, iconType);
    }

    private void initialize(final Context context, ArrayList<TabItem> tabList, final EmailModule emailModule) {
        if (context == null) {
            return;
        }
        this.context = context;

        // Without tabs no bar is created and emailModule stays null, so the bar-related calls
        // later do nothing.
        if (tabList == null || tabList.size() == 0) {
            return;
        }

        // Non-foldables pass 0 and 10: since 0 is not positive, min stays 5.5 and only max becomes
        // 10.
        if (FoldableScreenHelper.isFoldable() == false) {
            setSeparateDeviceSize(0, 10);
        }

        // Add bottomNavigationView.
        bottomNavigationView = new HwBottomNavigationView(this.context);
        bottomNavigationView.setId(R.id.hw_bottom_navigation_view);
        bottomNavigationView.setPortLayout(true);
        // The bar is built either way but hidden when collaboration is off; this flag also gates
        // updateNavVisibility.
        bottomNavVisible = HnUtility.isCollaborationEnabled();
        if (!bottomNavVisible) {
            bottomNavigationView.setVisibility(View.GONE);
        }

        // Starts at the left layout's current width, anchored bottom-start; refreshFragmentLayout
        // later resets the width for one or two columns.
        mNavParams = new RelativeLayout.LayoutParams(getLeftLayout().getWidth(),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mNavParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        mNavParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addTabs(tabList);

        addView(bottomNavigationView, mNavParams);
        // Hidden at first; updateSplitLine shows it only in two-column mode when the provider flag
        // is non-zero.
        getSplitLine().setVisibility(View.GONE);
        this.emailModule = emailModule;
    }

    public void onDisplayRateChanged(float rate) {
        // The rate is applied before the refresh so the new layout uses it.
        setDisplayRate(rate);
        refreshFragmentLayout();
    }

    /**
     * Check whether this is a foldable screen in split mode.
     */
    private boolean isFoldedSplitMode() {
        // All four must hold: foldable device, not a vertical inward fold, split mode
        // ALWAYS_SEPARATED and display mode 1.
        return FoldableScreenHelper.isFoldable()
                && !FoldableScreenHelper.isVerticalInwardFoldDevice()
                && splitMode == ALWAYS_SEPARATED
                && FoldableScreenHelper.getDisplayMode() == 1;
    }

    private boolean isMultiWindowActive() {
        // A null emailModule counts as not being in split form mode.
        return emailModule != null
                && HnMultiWindowHelper.isInSplitFormMode(emailModule.getActivity());
    }

    private boolean isNearSquareScreen() {
        Configuration config = getResources().getConfiguration();
        // Non-positive sizes would give a zero or infinite ratio, so they count as not
        // near-square.
        if ((config.screenHeightDp <= 0) || (config.screenWidthDp <= 0)) {
            return false;
        }
        float screenRatio = (float) config.screenWidthDp / (float) config.screenHeightDp;

        // Width over height strictly between 0.75 and 1.333: 700 by 800 dp gives 0.875, true; 360
        // by 780 gives about 0.46, false.
        return screenRatio > (float) 3 / 4 && screenRatio < (float) 4 / 3;
    }

    private void addTabs(ArrayList<TabItem> tabList) {
        int len = tabList.size();
        for (int i = 0; i < len; i++) {
            TabItem item = tabList.get(i);
            addMenuItem(item.getTitle(), item.getIconRes());
        }
    }

    private void updateSplitLine(int columnNumber) {
        // Acts only for two columns; with one column the split line keeps its current visibility.
        if (columnNumber == 2) {
            int isDrawSplitLine = MailAppProvider.getDrawSplitLineFlag();
            getSplitLine().setVisibility(isDrawSplitLine == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected int calculateColumnsNumber(int orientation, int screenMinWidth) {
        // Forces two columns without asking the inherited rule: a 7.8-inch device in portrait, not
        // in split form, with ratio 0.9 lies within 5.5 to 8 and gets 2. Any other case falls back
        // to the inherited count.
        if (isFoldedSplitMode() && orientation == Configuration.ORIENTATION_PORTRAIT
                && !isMultiWindowActive()) {
            double screenDiagonalInches = Utils.getScreenDiagonalInches();
            if (screenDiagonalInches <= max && screenDiagonalInches >= min && isNearSquareScreen()) {
                return 2;
            }
        }
        return super.calculateColumnsNumber(orientation, screenMinWidth);
    }

    public boolean isTwoColumnMode(boolean dynamicQuery) {
        // With dynamicQuery the count is recomputed from the current configuration and the stored
        // flag is left alone; otherwise the result of the last refresh is returned.
        if (dynamicQuery) {
            Configuration config = getResources().getConfiguration();
            // Converts dp to pixels by densityDpi over 160: 600 dp at 480 dpi gives 1800; the
            // integer division truncates.
            int screenWidthPixel = config.screenWidthDp * config.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            int columnNumber = calculateColumnsNumber(config.orientation, screenWidthPixel);
            return columnNumber == 2;
        }
        return twoColumns;
    }

    public void playDisplayAnimation() {
        displayAnimation();
    }

    // Set the listener called when a bottom navigation item is clicked.
    public void setBottomNavListener(HwBottomNavigationView.BottemNavListener nvListener) {
        if (bottomNavigationView == null || nvListener == null) {
            return;
        }
        bottomNavigationView.setBottemNavListener(nvListener);
    }

    public void checkBottomNavItem(int position) {
        if (bottomNavigationView == null) {
            return;
        }
        bottomNavigationView.setItemChecked(position);
    }

    public void updateNavVisibility() {
        if (!bottomNavVisible) {
            return;
        }
        // Compares the left layout's visibility: GONE hides the bar, VISIBLE or INVISIBLE shows
        // it.
        int leftWidth = getLeftLayout().getVisibility();
        if (leftWidth == View.GONE) {
            bottomNavigationView.setVisibility(View.GONE);
        } else {
            bottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    // Re-apply the split line visibility for the current number of columns.
    public void refreshSplitLine() {
        // Uses the inherited no-argument column count.
        updateSplitLine(calculateColumnsNumber());
    }

    @Override
    protected void refreshFragmentLayout() {
        super.refreshFragmentLayout();
        // Returns right after the inherited refresh when initialize built no bar, so no flag or
        // controller update happens.
        if (bottomNavigationView == null || mNavParams == null) {
            return;
        }
        int columnNumber = calculateColumnsNumber();
        LogUtils.i(TAG, "refreshFragmentLayout-->column : " + columnNumber);

        boolean isTwoColumns = columnNumber == 2;

        // The two column mode changed, not the number of columns
        boolean changed = isTwoColumns != twoColumns;
        // Stored before any early return below, so the next refresh compares against this result.
        twoColumns = isTwoColumns;
        if (columnNumber == 1) {
            // One column: the bar spans the full width, and params are reapplied only when the
            // width really changes.
            if (mNavParams.width != RelativeLayout.LayoutParams.MATCH_PARENT) {
                mNavParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                bottomNavigationView.setLayoutParams(mNavParams);
            }

        } else if (columnNumber == 2) {
            if (bottomNavigationView != null) {
                // Two columns: the bar takes the left pane's layout-param width so it sits under
                // that pane only.
                int leftLayoutWidth = getLeftLayout().getLayoutParams().width;
                mNavParams.width = leftLayoutWidth;
                bottomNavigationView.setLayoutParams(mNavParams);
            }
        } else {
            LogUtils.w(TAG, "refreshFragmentLayout--> illegal columnNumber");
        }

        updateSplitLine(columnNumber);
        // Without a controller, toolbar padding and the mode-change callback are skipped for this
        // refresh.
        if (emailModule == null || emailModule.getEmailController() == null) {
            LogUtils.w(TAG, "refreshFragmentLayout -> getController failed");
            return;
        }

        MailActionBarView actionBar = emailModule.getEmailController().getActionBarView();
        if (actionBar != null) {
            actionBar.updateToolbarPadding(false, columnNumber);
        }

        // The controller hears only flips between one and two columns, not every refresh.
        if (changed) {
            emailModule.getEmailController().onTwoColumnModeChanged(twoColumns);
        }
    }

    @Override
    public void setSeparateDeviceSize(double setMin, double setMax) {
        super.setSeparateDeviceSize(setMin, setMax);
        // Both values still go to the inherited setter; a zero or negative one only leaves the
        // local bound unchanged.
        if (setMin > 0) {
            min = setMin;
        }
        if (setMax > 0) {
            max = setMax;
        }
    }

    @Override
    public void setSplitMode(int splitMode) {
        super.setSplitMode(splitMode);
        // Mirrored so isFoldedSplitMode can read it.
        this.splitMode = splitMode;
    }
}
