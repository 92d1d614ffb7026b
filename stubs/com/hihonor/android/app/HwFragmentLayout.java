// Stand-in for Honor's UI API com.hihonor.android.app.HwFragmentLayout: a layout of two fragment
// columns, a left one (view id 655361) and a right one (655362) with a split line between them.
// On a wide enough screen both columns show side by side, the left one taking the column weight
// of the width; otherwise one column shows, the selected one.
package com.hihonor.android.app;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class HwFragmentLayout extends RelativeLayout {
    public static final int LEFT_CONTAINER_ID = 655361;
    public static final int RIGHT_CONTAINER_ID = 655362;

    /** Split mode that decides the columns from the screen; the only other mode keeps one. */
    public static final int SPLIT_MODE_BY_SCREEN = 0;
    public static final int SPLIT_MODE_SINGLE = 1;

    /** Narrowest screen, in dp, that shows two columns. */
    private static final int MIN_TWO_COLUMN_WIDTH_DP = 600;
    private static final float DEFAULT_COLUMN_WEIGHT = 0.4f;
    private static final long ANIMATION_DURATION = 200L;

    private final FrameLayout leftLayout;
    private final FrameLayout rightLayout;
    private final View splitLine;
    private int splitMode = SPLIT_MODE_BY_SCREEN;
    private double separateMinInches;
    private double separateMaxInches = Double.MAX_VALUE;
    private float displayRate = 1f;
    private float columnWeight = DEFAULT_COLUMN_WEIGHT;
    private int selectedContainer;
    private boolean animateSwitch;

    public HwFragmentLayout(Context context) {
        super(context);
        leftLayout = new FrameLayout(context);
        leftLayout.setId(LEFT_CONTAINER_ID);
        rightLayout = new FrameLayout(context);
        rightLayout.setId(RIGHT_CONTAINER_ID);
        splitLine = new View(context);
        splitLine.setBackgroundColor(0x1F000000);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_START);
        addView(leftLayout, leftParams);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                Math.max(1, Math.round(getResources().getDisplayMetrics().density / 2)),
                LayoutParams.MATCH_PARENT);
        lineParams.addRule(END_OF, LEFT_CONTAINER_ID);
        addView(splitLine, lineParams);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(END_OF, LEFT_CONTAINER_ID);
        addView(rightLayout, rightParams);
        // One column, the left one, until the first refresh decides.
        rightLayout.setVisibility(GONE);
        splitLine.setVisibility(GONE);
    }

    public FrameLayout getLeftLayout() {
        return leftLayout;
    }

    public View getSplitLine() {
        return splitLine;
    }

    public void setSplitMode(int splitMode) {
        this.splitMode = splitMode;
    }

    /**
     * Screens whose diagonal lies between these sizes, in inches, may show two columns. A value of
     * 0 or less keeps that bound.
     */
    public void setSeparateDeviceSize(double minInches, double maxInches) {
        if (minInches > 0) {
            separateMinInches = minInches;
        }
        if (maxInches > 0) {
            separateMaxInches = maxInches;
        }
    }

    /** The part of the screen width this layout covers, 1 for all of it. */
    public void setDisplayRate(float rate) {
        if (rate > 0) {
            displayRate = rate;
        }
    }

    /** The part of the width the left column takes when two show. */
    public void setColumnWeight(float weight) {
        if (weight > 0 && weight < 1) {
            columnWeight = weight;
            refreshFragmentLayout();
        }
    }

    void setSelectedContainer(int container) {
        selectedContainer = container;
    }

    int getSelectedContainer() {
        return selectedContainer;
    }

    /**
     * The number of columns for this orientation and screen width in pixels.
     */
    protected int calculateColumnsNumber(int orientation, int screenWidth) {
        if (splitMode == SPLIT_MODE_SINGLE) {
            return 1;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double inches = Math.hypot(metrics.widthPixels / metrics.xdpi,
                metrics.heightPixels / metrics.ydpi);
        if (inches < separateMinInches || inches > separateMaxInches) {
            return 1;
        }
        float widthDp = screenWidth * displayRate / metrics.density;
        return widthDp >= MIN_TWO_COLUMN_WIDTH_DP ? 2 : 1;
    }

    /** The number of columns for the current configuration. */
    protected int calculateColumnsNumber() {
        Configuration config = getResources().getConfiguration();
        int screenWidth = config.screenWidthDp * config.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return calculateColumnsNumber(config.orientation, screenWidth);
    }

    /**
     * Sizes and shows the columns for the current number of columns and selection.
     */
    protected void refreshFragmentLayout() {
        Configuration config = getResources().getConfiguration();
        int width = Math.round(config.screenWidthDp * displayRate
                * getResources().getDisplayMetrics().density);
        LayoutParams leftParams = (LayoutParams) leftLayout.getLayoutParams();
        if (calculateColumnsNumber() == 2) {
            leftParams.width = Math.round(width * columnWeight);
            leftLayout.setVisibility(VISIBLE);
            rightLayout.setVisibility(VISIBLE);
            splitLine.setVisibility(VISIBLE);
        } else {
            leftParams.width = LayoutParams.MATCH_PARENT;
            View shown = selectedContainer == 1 ? rightLayout : leftLayout;
            View hidden = selectedContainer == 1 ? leftLayout : rightLayout;
            hidden.setVisibility(GONE);
            shown.setVisibility(VISIBLE);
            splitLine.setVisibility(GONE);
            if (animateSwitch) {
                animateSwitch = false;
                displayAnimation();
            }
        }
        leftLayout.setLayoutParams(leftParams);
    }

    /** Lets the next single-column refresh fade the newly shown column in. */
    public void prepareContainerSwitch() {
        animateSwitch = true;
    }

    /** Fades the shown column in; with two columns, the right one. */
    protected void displayAnimation() {
        View target = rightLayout.getVisibility() == VISIBLE ? rightLayout : leftLayout;
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(ANIMATION_DURATION);
        target.startAnimation(animation);
    }

    /** Whether the first (false) or second (true) column shows. */
    public boolean isColumnShown(boolean isSecondColumn) {
        return (isSecondColumn ? rightLayout : leftLayout).getVisibility() == VISIBLE;
    }

    /** The screen may have changed while the activity was away. */
    public void onActivityResume() {
        refreshFragmentLayout();
    }
}
