// Stand-in for Honor's UI API com.hihonor.android.widget.appbar.HwExpandedAppbarController: the
// expanded app bar of a screen, a large title area above the content that shows a title (or a
// custom title view), a count bubble and a subtitle, between the pattern's tool bar and the content.
// While it is active it follows the content: expanded while the content is at its top, collapsed
// once it has scrolled down. Expanded it shows the title row and the subtitle; collapsed or
// inactive it keeps its title row (the tool bar's row of the UI kit) and hides the subtitle. With
// neither a title nor a custom view it shows nothing.
// Pulling the content down past its top lets the title grow a little and tells the drag listener.
package com.hihonor.android.widget.appbar;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HwExpandedAppbarController {
    public static final int STATUS_EXPANDED = 0;
    public static final int STATUS_COLLAPSED = 2;

    private static final String TAG = "HwExpandedAppbar";
    /** Name of the app's layout that holds the app bar pattern with the tool bar. */
    private static final String PATTERN_LAYOUT_NAME = "hwexpandedappbar_layout";
    /** How much the title grows per pixel the content is pulled down, relative to its height. */
    private static final float OVERSCROLL_GROWTH = 0.25f;
    private static final float MAX_TITLE_SCALE = 1.2f;
    private static final int TITLE_TEXT_SIZE_SP = 30;
    private static final int SUBTITLE_TEXT_SIZE_SP = 14;

    /** Told when the title is dragged by pulling the content. */
    public interface OnDragListener {
        void onDrag(int dragX, int dragY);
    }

    private final Activity activity;
    private final LinearLayout appbar;
    private final LinearLayout titleRow;
    private final FrameLayout customViewHolder;
    private final TextView titleView;
    private final TextView bubbleView;
    private final TextView subTitleView;
    private View content;
    private OnDragListener dragListener;
    private boolean actived;
    private int expandedStatus = STATUS_COLLAPSED;
    private boolean contentAtTop = true;

    public HwExpandedAppbarController(Activity activity) {
        this.activity = activity;
        appbar = new LinearLayout(activity);
        appbar.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        appbar.setPadding(padding, 0, padding, padding / 2);

        titleRow = new LinearLayout(activity);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        customViewHolder = new FrameLayout(activity);
        titleRow.addView(customViewHolder, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = new TextView(activity);
        titleView.setTextSize(TITLE_TEXT_SIZE_SP);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleRow.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bubbleView = new TextView(activity);
        bubbleView.setVisibility(View.GONE);
        bubbleView.setPaddingRelative(padding / 2, 0, 0, 0);
        titleRow.addView(bubbleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        appbar.addView(titleRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        subTitleView = new TextView(activity);
        subTitleView.setTextSize(SUBTITLE_TEXT_SIZE_SP);
        subTitleView.setSingleLine();
        subTitleView.setEllipsize(TextUtils.TruncateAt.END);
        subTitleView.setVisibility(View.GONE);
        appbar.addView(subTitleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateVisibility();
    }

    /**
     * The layout that holds the app bar pattern with its tool bar; the app supplies it as
     * layout/hwexpandedappbar_layout. 0 when the app has none.
     */
    public int getLayoutRes(int type) {
        int id = activity.getResources().getIdentifier(PATTERN_LAYOUT_NAME, "layout",
                activity.getPackageName());
        if (id == 0) {
            Log.w(TAG, "no layout " + PATTERN_LAYOUT_NAME + " for type " + type);
        }
        return id;
    }

    /**
     * Makes the layout the content under the app bar: a column in root holds the app bar, then the
     * inflated layout; the layout's top margin (the room of the pattern's tool bar) goes above both.
     */
    public void setContentView(int layoutRes, View root) {
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        if (appbar.getParent() instanceof ViewGroup) {
            ((ViewGroup) appbar.getParent()).removeView(appbar);
        }
        LinearLayout column = new LinearLayout(root.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(appbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content = LayoutInflater.from(root.getContext()).inflate(layoutRes, column, false);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        column.setPadding(0, params.topMargin, 0, 0);
        params.topMargin = 0;
        column.addView(content);
        group.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // followed when, before a frame is drawn, the content has left its top or come back to it: a window
        // with no surface (as the test host's) reports no scroll changes
        content.getViewTreeObserver().addOnPreDrawListener(() -> {
            if (contentAtTop != atTop(content)) {
                contentAtTop = !contentAtTop;
                followContent();
            }
            return true;
        });
    }

    public View getAppbar() {
        return appbar;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        updateVisibility();
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
        updateVisibility();
    }

    /** Shows the view in place of the title text; null shows the title text again. */
    public void setCustomView(View view) {
        customViewHolder.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            customViewHolder.addView(view);
        }
        titleView.setVisibility(view == null ? View.VISIBLE : View.GONE);
        updateVisibility();
    }

    /** Shows the count beside the title; 0 or less shows none. */
    public void setBubbleCount(int count) {
        bubbleView.setText(String.valueOf(count));
        bubbleView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
        followContent();
    }

    public boolean isActived() {
        return actived;
    }

    public void setExpanded(boolean expanded, boolean animate) {
        expandedStatus = expanded ? STATUS_EXPANDED : STATUS_COLLAPSED;
        setTitleScale(1f);
        updateVisibility();
    }

    public int getExpandedStatus() {
        return expandedStatus;
    }

    /** Height of the app bar when collapsed: its title row. */
    public int getMinVisibleHeight() {
        return titleRow.getHeight() + appbar.getPaddingBottom();
    }

    /** Height of the app bar when expanded. */
    public int getMaxVisibleHeight() {
        if (appbar.getHeight() > 0) {
            return appbar.getHeight();
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        appbar.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return appbar.getMeasuredHeight();
    }

    public void reLayout() {
        appbar.requestLayout();
    }

    /** The content is pulled down past its top by offset pixels (0 when released). */
    public void notifyContentOverScroll(int offset) {
        if (!actived || expandedStatus != STATUS_EXPANDED) {
            return;
        }
        int height = Math.max(1, getMaxVisibleHeight());
        float scale = Math.min(MAX_TITLE_SCALE,
                1f + Math.max(0, offset) * OVERSCROLL_GROWTH / height);
        setTitleScale(scale);
        if (dragListener != null) {
            dragListener.onDrag(0, offset);
        }
    }

    /** Scales the title, or the custom view in its place, from its start edge. */
    private void setTitleScale(float scale) {
        for (View view : new View[] {customViewHolder, titleView}) {
            view.setPivotX(0f);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    /** While active, expanded when the content is at its top and collapsed once it has scrolled down. */
    private void followContent() {
        if (actived && content != null) {
            expandedStatus = atTop(content) ? STATUS_EXPANDED : STATUS_COLLAPSED;
        }
        updateVisibility();
    }

    /** A text field's scroll (its text within its box) is none of the content's. */
    private static boolean atTop(View view) {
        if (view.canScrollVertically(-1) && !(view instanceof EditText)) {
            return false;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && !atTop(child)) {
                return false;
            }
        }
        return true;
    }

    private void updateVisibility() {
        appbar.setVisibility(customViewHolder.getChildCount() > 0 || titleView.length() > 0
                ? View.VISIBLE : View.GONE);
        subTitleView.setVisibility(actived && expandedStatus != STATUS_COLLAPSED
                && subTitleView.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
