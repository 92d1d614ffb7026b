/*
 * Scrolls a message's content and decides how touches are shared between itself and the nested
 * views registered as Touchable. dispatchTouchEvent records the down position and then runs the
 * normal dispatch. If onInterceptTouchEvent noted that the scroll view wants the gesture, the
 * event is either also fed to onTouchEvent (a Touchable was hit and forwarding is on) or the rest
 * of the gesture is handed to this view. Paused drags, releases, fast flings, scroll changes and
 * return-to-top all funnel into animateActionBar, which moves the toolbar and contact view found
 * in the parent. setController must run first, since it resolves those views and sizes; until then
 * animateActionBar only logs and returns.
 */
package com.android.mail.browse;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.ActionableToastBar;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.ui.ToTopOperations;
import com.hihonor.mail.utils.AnimationHelper;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.hihonor.work.email.EmailModuleController;

import java.util.ArrayList;

public class MessageScrollView extends CustomScrollView
        implements ActionableToastBar.ActionClickedListener,
                   NotchAdapterUtils.NotchScreenParamsBackUp {
    private static final String TAG = "MsgScroller";
    
    /**
     * Y of the previously dispatched event; a drop of more than 10 px against it counts as an
     * upward move.
     */
    private float lastY = 0;
    /**
     * Time of the last return to top; onScrollChanged treats scrolls within 500 ms of it as part
     * of that return.
     */
    private long returnToTopTime;
    private EmailModuleController controller;
    private View toolbarActionView;
    private View conversationContainer;
    private HwScrollbarView scrollbarView;
    /**
     * Set by onInterceptTouchEvent when the superclass would take the gesture, then acted on in
     * dispatchTouchEvent after the children have seen the event.
     */
    private boolean intercepted;
    private View contactView;
    /**
     * Whether intercepted events are also passed to this view's onTouchEvent; chosen on each down
     * and turned on by an upward move.
     */
    private boolean forwardTouch = true;
    /**
     * True while this view's scroll position is at or above 0, updated in onScrollChanged.
     */
    private boolean atTop = true;
    private ArrayList<Touchable> touchables = new ArrayList<Touchable>();
    /**
     * Pixel distance an upward drag must exceed before it moves the bars; also passed to the
     * animation helper.
     */
    private int offset;
    private float downY = 0; //record touch down y to animate action bar
    /**
     * Y of the previous move event; two equal values in a row mean the finger has paused.
     */
    private float lastMoveY = 0;
    /**
     * Action bar height: the bars only follow drags once scrolled past it, and
     * isConversationTaller adds it to this view's height.
     */
    private int topOffset = 0;
    private int actionBarBottomHeight;
    /**
     * Once set, onInterceptTouchEvent takes every event until the next down clears it.
     */
    private boolean touchBlocked;
    // Cleared by the message view while the one-tap return to top must not run.
    private boolean scrollTopEnabled = true;
    // True while a selection (action) mode is open; flings then leave the bars alone.
    private boolean actionMode;
    /**
     * Allows at most one paused-drag animation per gesture: set on down, cleared when that
     * animation fires.
     */
    private boolean actionBarPending = false;

    public MessageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs before each dispatch so that a touched flag afterwards can only come from the current
     * event.
     */
    private void resetTouchables() {
        for (int i = 0, size = touchables.size(); i < size;i++) {
            final Touchable touchable = touchables.get(i);
            touchable.clearTouched();
        }
    }

    /**
     * find a view in the parent of this scrollview
     * @param resId view resource id
     * @return the view, or null if there is no parent or no such view
     */
    private View findParentView(int resId) {
        View parentView = null;
        if (this.getParent() != null) {
            parentView = ((View) this.getParent()).findViewById(resId);
            if (parentView == null) {
                LogUtils.w(TAG, "initTabletToolBar return null");
            }
        }
        return parentView;
    }

    /**
     * Needs this view attached to a parent, otherwise the toolbar and contact view stay null and
     * animateActionBar keeps returning early.
     */
    private void initViews() {
        offset = getResources().getDimensionPixelSize(R.dimen.scroll_view_offset);
        updateBottomHeight(Utils.isInMultiWindow(getContext()));
        contactView = findContactView();
        topOffset = Utils.getActionBarHeight(getContext());
        toolbarActionView = findToolbarActionView();
    }

    private View findToolbarActionView() {
        return findParentView(R.id.conversation_view_toolbar_action);
    }

    private View findContactView() {
        return findParentView(R.id.contact_view);
    }

    /**
     * Example: container 2000 px, action bar 150 px, this view 1600 px gives 2000 > 1750, so the
     * bars may move; otherwise animateActionBar just shows them.
     */
    private boolean isConversationTaller() {
        return conversationContainer != null
                && conversationContainer.getMeasuredHeight() > topOffset + getMeasuredHeight();
    }
    /**
     * check whether the scroll view has not reached its end while the contact view is shown
     * @return true if it doesn't arrive to the end
     */
    private boolean isNotAtBottom() {
        if (contactView == null) {
            LogUtils.w(TAG, "mActionBarBottom or mActionBarTop ,mPhoteview->is null!!");
            return false;
        }
        // The end is reached when the visible bottom edge is within actionBarBottomHeight of the
        // scroll range, e.g. scrollY 900 plus height 1000 against range 2000 minus 100.
        if (getScrollY() + getHeight() >= computeVerticalScrollRange() - actionBarBottomHeight
                && contactView.getVisibility() == VISIBLE) {
                LogUtils.d(TAG, "showOrHideActionBar-> ScrollView end !!");
                return false;
        }
        return true;

    }

    /**
     * Takes the flag of the last MessageWebView in the list; false when none is registered.
     */
    private boolean isWebViewAtTop() {
        boolean atTop = false;
        for (int i = 0; i < touchables.size(); i++) {
            final Touchable touchable = touchables.get(i);
            if (touchable instanceof MessageWebView) {
                atTop = ((MessageWebView) touchable).atTop;
            }
        }
        return atTop;
    }

    /**
     * Relies on both views being non-null, which animateActionBar checks before calling it.
     */
    private void showActionBars() {
        // tablet and phone logic is different!
        if (Utils.isTabletUiSupported(getResources())) {
            if (!Utils.isPrimaryDisplay(getContext())) {
                 return;
             }
            contactView.setVisibility(VISIBLE);

            // with both modes set, the toolbar is left as it is
            if (controller.isConversationExpanded() && controller.isTwoPaneMode()) {
                return;
            }

            toolbarActionView.setVisibility(VISIBLE);
        } else {
            contactView.setVisibility(VISIBLE);
            // in landscape on a non-tablet-size screen, the toolbar is left as it is
            if (HnUtils.isOrientationLandscape(getResources())
                    && !Utils.isTabletSizeFlag()) {
                return;
            }
            toolbarActionView.setVisibility(VISIBLE);
        }
    }

    /**
     * The chosen height feeds both the end-of-content check and the toast bar animation.
     */
    private void updateBottomHeight(boolean inMultiWindowMode) {
        int bottomHeightId = R.dimen.actionbar_bottom_height;
        if (inMultiWindowMode) {
            bottomHeightId = R.dimen.actionbar_bottom_height_in_mult_window;
        }
        actionBarBottomHeight = getResources().getDimensionPixelSize(bottomHeightId);
    }

    /**
     * Callers pass a larger dy than toDy for an upward finger movement (paused drag, fast positive
     * fling) and 0 to 150 from the return-to-top and release-near-top paths.
     */
    private void animateActionBar(final float dy, final float toDy) {
        if(toolbarActionView == null || contactView == null) {
            LogUtils.w(TAG, "mActionBarBottom or mActionBarTop ,mPhoteview->is null!!");
            return;
        }
        if (controller == null) {
            LogUtils.w(TAG, "showOrHideActionBar->mController is null!!");
            return;
        }
        if (!isConversationTaller()) {
            showActionBars();
            return;
        }
        if (Utils.isTabletUiSupported(getResources())) {
            if (!Utils.isPrimaryDisplay(getContext())) {
                return;
            }
            // In an unexpanded two-pane layout the toast bar is keyed to the toolbar's visibility;
            // the other layouts except expanded two-pane key it to the contact view, and expanded
            // two-pane moves only the contact view.
            if (controller.isTwoPaneMode() && !controller.isConversationExpanded()) {
                AnimationHelper.animateToastBar(controller.getActionableToastBar(), dy, toDy,
                        toolbarActionView.getVisibility() == GONE, actionBarBottomHeight,
                        offset);
                AnimationHelper.animateView(toolbarActionView, dy, toDy, 1f, offset);
            } else if (!controller.isTwoPaneMode() || !controller.isConversationExpanded()) {
                AnimationHelper.animateToastBar(controller.getActionableToastBar(), dy, toDy,
                        contactView.getVisibility() == GONE, actionBarBottomHeight,
                        offset);
                AnimationHelper.animateView(toolbarActionView, dy, toDy, 1f, offset);
            }
        } else if (!HnUtils.isOrientationLandscape(getResources())
                || Utils.isTabletSizeFlag()) {
            AnimationHelper.animateToastBar(controller.getActionableToastBar(), dy, toDy,
                    contactView.getVisibility() == GONE, actionBarBottomHeight,
                    offset);
            AnimationHelper.animateView(toolbarActionView, dy, toDy, 1f, offset);
        }
        // the contact view moves in the opposite direction
        AnimationHelper.animateView(contactView, dy, toDy, -1f, offset);
    }

    /**
     * Stops at the first touched Touchable and returns true; an empty list gives false.
     */
    private boolean hasTouchedTouchable() {
        boolean touched = false;
        for (int i = 0, size = touchables.size(); i < size; i++) {
            final Touchable touchable = touchables.get(i);
            final boolean isTouched = touchable.isTouched();
            if (!touched && !isTouched) {
                touched = false;
            } else {
                touched = true;
            }

            if (touched) {
                return touched;
            }
        }

        return touched;
    }

    /**
     * Returns a reference to self, so this generalizes across subclasses.
     */
    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getRightPadding() {
        return 0;
    }

    @Override
    public int getLeftPadding() {
        return 0;
    }

    /**
     * Adds a touchable if it is not already present.
     */
    public void addTouchable(Touchable touchable) {
        // prevent duplicates
        if (!touchables.contains(touchable)) {
            touchables.add(touchable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each down resets the per-gesture state: interception, blocking and the one-shot
                // bar animation.
                downY = ev.getY();
                intercepted = false;
                touchBlocked = false;
                actionBarPending = true;

                // Forwarding is turned on when the web view is at its top, off when only this view
                // is at its top, and otherwise the previous choice stays.
                if (isWebViewAtTop()) {
                    forwardTouch = true;
                } else if (atTop) {
                    forwardTouch = false;
                } else {
                    // this ScrollView has moved, but no WebView has
                    LogUtils.d(TAG, "dispatchTouchEvent-> neither scrollView nor webView scrolled to top.");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float moveY = ev.getY();
                // Fires when the finger has paused, has moved up more than offset since the down,
                // the view is past the action bar and the end isn't reached. Example: downY 800,
                // moveY 700, offset 50 gives 100 > 50.
                if (actionBarPending && lastMoveY == moveY && downY - moveY > offset
                        && getScrollY() > topOffset && isNotAtBottom()) {
                    LogUtils.i(TAG, "move stopped, update actionbar");
                    actionBarPending = false;
                    animateActionBar(downY, moveY);
                }
                lastMoveY = moveY;
                if (y - lastY < -10) {
                    // moving up.
                    forwardTouch = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release past the action bar height the bars follow the whole drag; near the
                // top they get the fixed 0 to 150 movement.
                animateActionBar(getScrollY() > topOffset ? downY : 0, getScrollY() > topOffset ? ev.getY() : 150);
                break;
            default:
                break;
        }
        lastY = y;
        // Cleared just before the super dispatch so a Touchable only sets its flag again if it
        // receives this event.
        resetTouchables();
        boolean intercept = super.dispatchTouchEvent(ev);

        // If a Touchable took the event, it may also drive this view so both scroll; if none did,
        // touchBlocked makes onInterceptTouchEvent claim the rest of the gesture.
        if (intercepted) {
            if (hasTouchedTouchable()) {
                if (forwardTouch) {
                    onTouchEvent(ev);
                }
            } else {
                // not on Touchable.
                touchBlocked = true;
                intercepted = false;
            }
        }
        return intercept;
    }

    /**
     * Clears the touchables array.
     */
    public void clearTouchables() {
        touchables.clear();
    }

    @Override
    public void onReturnToTop(Context context) {
        if (!scrollTopEnabled) {
            return;
        }
        // The timestamp set before scrolling lets onScrollChanged treat the resulting scroll
        // events as part of this return.
        returnToTopTime = System.currentTimeMillis();
        scrollToTop();

        // report the return-to-top operation
        EmailBigDataReport.reportFormatted(1031, "{RETURN_TO_TOP:%d}", 0);
    }

    /**
     * when flinging the scrollview, if the scrollview really
     * flings , we must hide or show the topbar and control view.
     * 
     * @param velocityY
     */
    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        // The bars stay put in action mode and at the end of the content, and only flings faster
        // than 1000 px/s in either direction move them.
        if (actionMode || !isNotAtBottom()) {
            return;
        }
 
        if (velocityY > 1000) {
            animateActionBar(150, 0);
        } else if (velocityY < -1000) {
            animateActionBar(0, 150);
        }
    }

    public void setInMultiWindow(boolean inMultiWindowMode) {
        updateBottomHeight(inMultiWindowMode);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Multi-window state and action bar height can change with the configuration, so both are
        // re-read.
        updateBottomHeight(Utils.isInMultiWindow(getContext()));
        topOffset = Utils.getActionBarHeight(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up among this view's own children, unlike the toolbar and contact view, which
        // come from the parent.
        conversationContainer = findViewById(R.id.conversation_container);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // After this check it always returns false, so children keep getting events; the
        // superclass's decision is only remembered for dispatchTouchEvent.
        if (touchBlocked) {
            return true;
        }
        if (intercepted) {
            return false;
        }

        intercepted = super.onInterceptTouchEvent(event);
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        long elapsed = System.currentTimeMillis() - returnToTopTime;
        boolean moveOn = elapsed > 0 && elapsed < 500;
        // mode 2 unless at the top or just returned to the top, then mode 0
        if(t != 0 && !moveOn){
            ToTopOperations.startToTop(getContext(),this,2);
        } else {
            ToTopOperations.startToTop(getContext(),this,0);
            // Reaching the top also brings the bars back with the fixed 0 to 150 movement.
            animateActionBar(0, 150);
        }
        // Read on the next down to decide whether intercepted events are forwarded.
        atTop = (getScrollY() <= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the attached scrollbar in step with touches; skipped until setScrollbarView is
        // called.
        if (scrollbarView != null) {
            HwScrollbarHelper.onScrollableViewTouchEvent(this, scrollbarView, event);
        }

        return super.onTouchEvent(event);
    }

    public void setScrollTopEnable(boolean enabled) {
        scrollTopEnabled = enabled;
    }

    public void setActionMode(boolean actionMode) {
        this.actionMode = actionMode;
    }

    public void scrollToTop() {
        fullScroll(ScrollView.FOCUS_UP);
        animateActionBar(0f, 150f);
    }

    public void setController(EmailModuleController controller) {
        this.controller = controller;
        // Views and sizes are resolved here, so this has to be called once the view is in its
        // parent.
        initViews();
    }

    public void setScrollbarView(HwScrollbarView scrollviewScrollbarView) {
        this.scrollbarView = scrollviewScrollbarView;
    }

    /**
     * Implemented by views inside the MessageScrollView that report whether they were touched.
     * isTouched() tells whether the view was touched
     * and clearTouched() resets the touched flag.
     */
    public interface Touchable {
        boolean isTouched();
        void clearTouched();
    }
}
