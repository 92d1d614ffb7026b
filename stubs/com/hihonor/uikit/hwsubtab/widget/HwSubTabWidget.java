// Stand-in for Honor's UI kit widget HwSubTabWidget: a scrolling row of text tabs, one of them selected.
package com.hihonor.uikit.hwsubtab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.uikit.hwunifiedinteract.widget.HwKeyEventDetector;

import java.util.ArrayList;
import java.util.List;

public class HwSubTabWidget extends HorizontalScrollView {
    private static final int TAB_PADDING_DP = 12;

    private final List<HwSubTab> mSubTabs = new ArrayList<>();

    private LinearLayout mContentView;

    private HwSubTab mSelectedSubTab;

    private HwKeyEventDetector mKeyEventDetector;

    public HwSubTabWidget(Context context) {
        this(context, null);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mKeyEventDetector = createKeyEventDetector();
    }

    /** The view of one tab: its text, shown selected while the tab is. */
    public class SubTabView extends TextView {
        private final HwSubTab mSubTab;

        SubTabView(Context context, HwSubTab subTab) {
            super(context);
            mSubTab = subTab;
            int padding = (int) (TAB_PADDING_DP * context.getResources().getDisplayMetrics().density);
            setPadding(padding, 0, padding, 0);
            setGravity(Gravity.CENTER);
            setText(subTab.getText());
            setOnClickListener(v -> selectSubTab(mSubTab));
        }
    }

    /** Makes the detector for key events on this view. */
    protected HwKeyEventDetector createKeyEventDetector() {
        return new HwKeyEventDetector(getContext());
    }

    /** The widget's name: its class name. */
    public String getHonorWidgetName() {
        return HwSubTabWidget.class.getName();
    }

    public HwSubTab newSubTab(CharSequence text) {
        return new HwSubTab(this, text, null, null);
    }

    public HwSubTab newSubTab(CharSequence text, HwSubTabListener listener, Object tag) {
        return new HwSubTab(this, text, listener, tag);
    }

    /** Adds the tab at the end, selecting it when asked to. */
    public void addSubTab(HwSubTab subTab, boolean setSelected) {
        subTab.setPosition(mSubTabs.size());
        mSubTabs.add(subTab);
        mContentView.addView(new SubTabView(getContext(), subTab), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (setSelected) {
            selectSubTab(subTab);
        }
    }

    public void removeAllSubTabs() {
        for (HwSubTab subTab : mSubTabs) {
            subTab.setPosition(HwSubTab.INVALID_POSITION);
        }
        mSubTabs.clear();
        mContentView.removeAllViews();
        mSelectedSubTab = null;
    }

    /** The row that holds one SubTabView per tab. */
    public LinearLayout getSubTabContentView() {
        return mContentView;
    }

    /** The position of the selected tab, -1 when none is. */
    public int getSelectedSubTabPostion() {
        return mSelectedSubTab != null ? mSelectedSubTab.getPosition() : HwSubTab.INVALID_POSITION;
    }

    public void setSubTabSelected(int position) {
        if (position >= 0 && position < mSubTabs.size()) {
            selectSubTab(mSubTabs.get(position));
        }
    }

    /** Selects the tab, telling the listeners of the old and new tab. */
    void selectSubTab(HwSubTab subTab) {
        FragmentTransaction ft = null;
        if (getContext() instanceof FragmentActivity) {
            ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                    .disallowAddToBackStack();
        }
        HwSubTab old = mSelectedSubTab;
        if (old == subTab) {
            if (subTab.getSubTabListener() != null) {
                subTab.getSubTabListener().onSubTabReselected(subTab, ft);
            }
        } else {
            mSelectedSubTab = subTab;
            for (int i = 0; i < mContentView.getChildCount(); i++) {
                mContentView.getChildAt(i).setSelected(i == subTab.getPosition());
            }
            if (old != null && old.getSubTabListener() != null) {
                old.getSubTabListener().onSubTabUnselected(old, ft);
            }
            if (subTab.getSubTabListener() != null) {
                subTab.getSubTabListener().onSubTabSelected(subTab, ft);
            }
        }
        if (ft != null && !ft.isEmpty()) {
            ft.commit();
        }
    }
}
