// Stand-in for Honor's UI kit HwColumnSystem: the responsive layout grid of the window. Windows under 600 dp wide
// have 4 columns, under 840 dp 8 columns, wider ones 12; margins and gutters are 16 dp, 24 dp from 840 dp on.
package com.hihonor.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.util.DisplayMetrics;

public class HwColumnSystem {
    private static final int SMALL_MAX_DP = 600;
    private static final int MEDIUM_MAX_DP = 840;

    private final Context mContext;

    private int mColumnCount;
    private float mMargin;
    private float mGutter;
    private float mSingleColumnWidth;

    public HwColumnSystem(Context context) {
        mContext = context;
        measure();
    }

    /** Picks the grid kind; type 0 is the plain content grid, the only one this stand-in has. */
    public void setColumnType(int columnType) {
        measure();
    }

    private void measure() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        int spacingDp;
        if (widthDp < SMALL_MAX_DP) {
            mColumnCount = 4;
            spacingDp = 16;
        } else if (widthDp < MEDIUM_MAX_DP) {
            mColumnCount = 8;
            spacingDp = 16;
        } else {
            mColumnCount = 12;
            spacingDp = 24;
        }
        mMargin = spacingDp * metrics.density;
        mGutter = spacingDp * metrics.density;
        mSingleColumnWidth = (metrics.widthPixels - 2 * mMargin - (mColumnCount - 1) * mGutter) / mColumnCount;
    }

    public int getTotalColumnCount() {
        return mColumnCount;
    }

    public int getMargin() {
        return (int) mMargin;
    }

    public int getGutter() {
        return (int) mGutter;
    }

    public int getSingleColumnWidth() {
        return (int) mSingleColumnWidth;
    }

    /** The width of the given number of columns with the gutters between them. */
    public int getColumnWidth(int count) {
        return (int) (count * mSingleColumnWidth + (count - 1) * mGutter);
    }
}
