/*
 * Shows a search entrance row above the conversation list and turns a tap on its input into search
 * mode in the email controller. Taps are rejected for 300 ms after each view-mode change and while
 * the controller reports a change in progress. An accepted tap checks that the adapter has
 * conversations and that the mode is searchable, then posts activateSearch, which flags search,
 * refreshes the adapter and starts the list's enter-search animation. As a ViewMode listener, it
 * refreshes the adapter and recomputes visibility on search-related transitions. setAdapter and
 * bindModule should come before taps, since shouldShowSearch reads the module and
 * notifyAdapterChanged reads the adapter without null checks.
 */
package com.hihonor.mail.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.mail.ui.AnimatedAdapter;
import com.android.mail.ui.ViewMode;
import com.android.mail.ui.ViewMode.ModeChangeListener;
import com.hihonor.android.widget.SearchView;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.mail.utils.SearchHelper;
import com.hihonor.work.email.EmailControllableModule;
import com.hihonor.work.email.EmailModule;

/**
 * Displays the search entrance above the conversation list.
 */
public class SearchTypeView extends RelativeLayout implements ModeChangeListener {
    /**
     * Debounce window in milliseconds after a view-mode change, during which taps on the search
     * input are rejected.
     */
    private static final long KEY_SWITCH_MODE_TIME_NEXT = 300;

    private SearchView searchView = null;

    private EditText searchEditText;

    /**
     * Copy of the background color that is drawn across the horizontal margins; it is non-null
     * only after setHeaderBackgroundEnabled(true) found a ColorDrawable background.
     */
    private Drawable backgroundDrawable;

    private AnimatedAdapter adapter;

    /**
     * Only stored and returned; nothing in this class reads it to decide behavior.
     */
    private boolean searching;

    private EmailModule emailModule;

    /**
     * Set by every onViewModeChanged call, even when the module is missing.
     */
    private long lastModeChangeTime = 0;

    public SearchTypeView(Context context, AttributeSet as) {
        this(context, as, -1);
    }

    public SearchTypeView(Context context, AttributeSet as, int style) {
        super(context, as, style);
    }

    /**
     * Check whether the current state/view can show search input.
     *
     * @return true if the search input is necessary and available, otherwise false.
     */
    private boolean shouldShowSearch() {
        // The checks run in order: adapter present, adapter not empty, cursor count above 0, then
        // a searchable mode; the last step needs emailModule bound.
        if (adapter == null) {
            LogUtils.w("SearchTypeView", "checkWhetherToShow-> mAdapter should NOT be null.");
            return false;
        }
        if (adapter.isEmpty()) {
            LogUtils.w("SearchTypeView", "checkWhetherToShow-> mAdapter is Empty.");
            return false;
        }
        int count = adapter.getCursorCount();
        boolean isShow = count > 0 && isSearchableMode(emailModule.getEmailController().getViewMode());
        LogUtils.d("SearchTypeView", "checkWhetherToShow->isShow:" + isShow
                + ";conversationCursorCount:" + count);
        return isShow;
    }

    /**
     * Inits the search view and its input field.
     */
    private void initSearchView() {
        SearchHelper.log("SearchTypeView", "initSearchViewType->start");
        searchView = findViewById(R.id.search_layout);
        // Looks up the framework id of the SearchView's inner text field at runtime, so the field
        // is found without a compile-time id.
        int id = getResources().getIdentifier("android:id/search_src_text", null, null);
        searchEditText = searchView.findViewById(id);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        // A touch, not a click, triggers search; long press and text selection are off, so the
        // field acts only as an entrance.
        searchEditText.setOnTouchListener(this::onSearchTouch);
        searchEditText.setLongClickable(false);
        searchEditText.setTextIsSelectable(false);
        SearchHelper.initSearchEditText(searchEditText);
        SearchHelper.log("SearchTypeView", "initSearchViewType->end");
    }

    /**
     * Is view mode stable
     *
     * @return true if stable
     */
    private boolean isViewModeStable() {
        // Example: a mode change at 1000 ms and a tap at 1250 ms differ by 250, which is not above
        // 300, so the mode is unstable; a tap at 1301 passes, and then the controller's
        // isViewModeChanging decides.
        boolean stable = System.currentTimeMillis() - lastModeChangeTime > KEY_SWITCH_MODE_TIME_NEXT;
        if (stable && emailModule != null && emailModule.getEmailController() != null) {
            stable = !emailModule.getEmailController().isViewModeChanging();
        }
        return stable;
    }

    /**
     * True for the search input mode and for both search result modes.
     */
    private boolean isSearchRelatedMode(ViewMode viewMode) {
        return viewMode.isSearchMode() || viewMode.isSearchResultListMode()
                || viewMode.isSearchResultConversationMode();
    }

    /**
     * Whether the search entrance may be shown in the specified ViewMode.
     *
     * @param viewMode is the specified ViewMode.
     * @return true if the search entrance may be shown, otherwise false.
     */
    private boolean isSearchableMode(ViewMode viewMode) {
        return viewMode.isConversationListMode() || viewMode.isConversationMode()
                || isSearchRelatedMode(viewMode);
    }

    private void runSearchActivation() {
        activateSearch();
    }

    private boolean onSearchTouch(View v, MotionEvent event) {
        // Only the finger lift is handled; the method always returns false, so the EditText still
        // receives the event itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LogUtils.i("SearchTypeView", "click search view");
            if (!isViewModeStable()) {
                LogUtils.i("SearchTypeView", "view mode changed, please try again");
                return false;
            }
            // Runs EmailApplication's pending index task on every accepted tap, before the check
            // on whether to show search.
            EmailApplication.runPendingIndexTask();
            if (shouldShowSearch()) {
                // Posting defers activation until this touch event has finished dispatching.
                searchEditText.post(this::runSearchActivation);
                EmailBigDataReport.reportFormatted(1012, "{ENTER_SEARCH:%d}", 0);
            }
        }

        return false;
    }

    private void recordModeChangeTime() {
        lastModeChangeTime = System.currentTimeMillis();
    }

    /**
     * Activates search in the controller, refreshes the list and starts its move into search.
     */
    private void activateSearch() {
        // With no controller, nothing happens, not even an adapter refresh.
        if (emailModule.getEmailController() != null) {
            emailModule.getEmailController().setSearchActivated(true);
            notifyAdapterChanged();
            // The list moves its search field into the action bar, which then opens its search view.
            com.hihonor.work.email.EmailConversationListFragment list =
                    emailModule.getEmailController().getConversationListFragment();
            if (list != null) {
                list.startEnterSearchAnimation();
            }
        }
    }

    /**
     * Sets the hint of the search input.
     */
    private void setSearchHint(String text) {
        if (searchEditText == null) {
            return;
        }
        SearchHelper.log("SearchTypeView", "setSearchHint->hint:" + text);
        searchEditText.setHint(text);
    }

    @Override
    public void onViewModeChanged(int newViewMode) {
        // Recorded first, so a tap right after any mode change is debounced even if the method
        // returns early below.
        recordModeChangeTime();
        if (emailModule == null || emailModule.getEmailController() == null) {
            SearchHelper.log("SearchTypeView", "onViewModeChanged->mEmailModule or controller is null." );
            return;
        }
        // Treats the mode the controller reports at notification time as the mode being left.
        int previousMode = emailModule.getEmailController().getViewMode().getMode();
        LogUtils.i("SearchTypeView", "onViewModeChanged->previousMode:" + previousMode + "; newMode:"
                + newViewMode);
        boolean isPreSearch = ViewMode.isSearchResultList(previousMode) || ViewMode.isEnterSearch(previousMode);
        boolean isToList = ViewMode.isList(newViewMode) || ViewMode.isConversationList(newViewMode);
        // First case: leaving search results, the search input or a search conversation for the
        // list or the conversation list.
        if (isPreSearch && isToList
                || ViewMode.isSearchConversation(previousMode) && isToList) {
            LogUtils.d("SearchTypeView", "onViewModeChanged->searchresultlist(enter search, conversation) to conversation list ->");
            notifyAdapterChanged();
            updateVisibility();
        }

        // Second case: entering the search input from the list, the conversation list or the
        // folder list.
        if ((ViewMode.isList(previousMode) || ViewMode.isConversationList(previousMode)
                || ViewMode.isFolderList(previousMode))
                && ViewMode.isEnterSearch(newViewMode)) {
            LogUtils.d("SearchTypeView", "onViewModeChanged->conversationlist to enter search ->");
            notifyAdapterChanged();
            updateVisibility();
        }

        // Third case: opening a conversation view or preview from search results or the search
        // input; each case refreshes the adapter before updateVisibility recomputes.
        if (isPreSearch && (ViewMode.isConversationView(newViewMode)
                || ViewMode.isConversationPreview(newViewMode))) {
            notifyAdapterChanged();
            updateVisibility();
        }
    }

    public void setSearchEnabled(boolean enable) {
        if (searchEditText != null) {
            searchEditText.setEnabled(enable);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (backgroundDrawable != null) { // need to draw the margin region
            // Compute the overall bounds: adding the horizontal margins to the background bounds
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) params;
                Drawable background = getBackground();
                if (background != null) {
                    Rect bounds = background.getBounds();
                    int x = bounds.left;
                    int y = bounds.top;
                    // Example: background bounds 0 to 300 with 16 px margins give drawable bounds
                    // 0 to 332, and translating by -16 places it at -16 to 316, covering both
                    // margins. Drawing outside the view works only with the parent's child
                    // clipping off, which setHeaderBackgroundEnabled(true) arranges.
                    int width = bounds.right + lParams.leftMargin
                            + lParams.rightMargin;
                    int height = bounds.bottom;

                    backgroundDrawable.setBounds(x, y, width, height);
                    canvas.save();
                    canvas.translate(-lParams.leftMargin, 0.0F);
                    backgroundDrawable.draw(canvas);
                    canvas.restore();
                }
            }
        }
        super.draw(canvas);
    }

    /**
     * Returns the searching flag.
     *
     * @return the value set by {@link #setSearching(boolean)}.
     */
    public boolean isSearching() {
        return searching;
    }

    public void disableSearch() {
        setSearchEnabled(false);
    }

    public void enableSearch() {
        setSearchEnabled(true);
        // Re-enabling also drops any focus the field still holds.
        if (searchEditText != null && searchEditText.isFocused()) {
            searchEditText.clearFocus();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initSearchView();
        LogUtils.d("SearchTypeView", "onFinishInflate-> set search hint");
        setSearchHint(getResources().getString(R.string.pressure_sensor_search_mail));
    }

    public void setAdapter(AnimatedAdapter adapter) {
        this.adapter = adapter;
    }

    public void setHeaderBackgroundEnabled(boolean enabled) {
        ViewParent parent = getParent();
        ViewGroup vg = null;
        if (parent instanceof ViewGroup) {
            vg = (ViewGroup) parent;
        }
        if (enabled) {
            Drawable background = getBackground();
            // Only a ColorDrawable can be copied; any other background returns here with the
            // previous backgroundDrawable and the parent's clipping unchanged.
            if (!(background instanceof ColorDrawable)) {
                return;
            }
            backgroundDrawable = new ColorDrawable(((ColorDrawable) background).getColor());
            if (vg == null) {
                return;
            }
            // Lets draw paint into the margins outside this view's bounds.
            vg.setClipChildren(false);
        } else {
            // Disabling restores child clipping on the parent.
            backgroundDrawable = null;
            if (vg == null) {
                return;
            }
            vg.setClipChildren(true);
        }
    }

    public void bindModule(EmailControllableModule module) {
        // Any other module type is ignored, which leaves an earlier module bound and registers no
        // listener.
        if (module instanceof EmailModule) {
            emailModule = (EmailModule) module;
            emailModule.getEmailController().getViewMode().addListener(this);
        }
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void adjustActionBarHeight() {
        RelativeLayout searchContainerRl = findViewById(R.id.mail_actionbar_searchview);
        ViewGroup.LayoutParams rlParams = searchContainerRl.getLayoutParams();
        int searchContainerHeight = getResources().getDimensionPixelSize(R.dimen.search_container_height);
        // Replaces the container's height with the search_container_height dimension in pixels.
        rlParams.height = searchContainerHeight;
        searchContainerRl.setLayoutParams(rlParams);
    }

    /**
     * Update all data in the adapter.
     */
    public void notifyAdapterChanged() {
        // Requires setAdapter to have been called first.
        adapter.notifyDataSetChanged();
    }

    /**
     * Update the search entrance of this SearchTypeView.
     */
    public void updateVisibility() {
        // GONE makes the hidden entrance take no space in the layout. While a search or its results
        // show, only the tool bar's search box shows.
        setVisibility(shouldShowSearch() && !emailModule.getEmailController().getViewMode().isInSearch()
                ? View.VISIBLE : View.GONE);
    }
}
