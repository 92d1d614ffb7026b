package com.hihonor.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * The view that show in pop message bottom, to load more attachment
 *
 */
public abstract class PopLoadMoreView extends RelativeLayout implements View.OnClickListener {
    /**
     * Callback interface for load more attachment
     */
    public interface LoadMoreCallback {
        /**
         * Called when the user wants to load more attachment
         */
        void onLoadMore();
    }

    private LoadMoreCallback loadMoreCallback;

    private HwImageView iconView;

    private HwProgressBar progressBar;

    private HwTextView titleView;

    public PopLoadMoreView(Context context, AttributeSet as) {
        super(context, as);
    }

    /**
     * get error text color, can be overriden by subclasses
     *
     * @return textview error color
     */
    public int getErrorColor() {
        // This is a color resource id, not a color value. applyState resolves it with getColor.
        return R.color.magic_functional_red;
    }

    /**
     * called when bind the view to save the callback back, also set on click listener
     *
     * @param callback the callback to be call.
     */
    public void setLoadMoreCallback(LoadMoreCallback callback) {
        // Registering the view as its own listener routes taps to onClick, which forwards them to
        // the callback.
        this.setOnClickListener(this);
        loadMoreCallback = callback;
    }

    /**
     * set icon view visibility state
     *
     * @param visibility the visibility state
     */
    public void setIconVisibility(int visibility) {
        if (iconView != null) {
            iconView.setVisibility(visibility);
        }
    }

    /**
     * set progress view visibility state
     *
     * @param visibility the visibility state
     */
    public void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * Sets the title text and color for a state. 1 shows the loading text, 3 shows the failure
     * text in the error color, and any other value shows the load-more prompt in the accent color.
     */
    public void applyState(int updateState) {
        int textColor, title;
        if (updateState == 1) {
            textColor = R.color.secondary_text_color;
            title = R.string.message_view_attachment_loading_more;
        } else if (updateState == 3) {
            textColor = getErrorColor();
            title = R.string.download_failed_ex;
        } else {
            // Asks for the resource id of the colorAccent attribute, passing
            // attachments_prompt_color as the default.
            textColor = HnUtils.getAttrResId(getContext(),
                    android.R.attr.colorAccent, R.color.attachments_prompt_color);
            title = R.string.message_view_load_more_dummy;
        }
        setTitleText(title);
        setTitleColor(getContext().getColor(textColor));
    }

    /**
     * set view title color
     *
     * @param textColor the color.
     */
    public void setTitleColor(int textColor) {
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
    }

    /**
     * set view title text
     *
     * @param title the title text id.
     */
    public void setTitleText(int title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Set this view visibility when the active attachment state changes.
     *
     * @param state 1 shows the spinning load more and makes the view unable to be clicked,
     * any other state hides the progress and makes the view clickable.
     */
    public void setViewVisibility(int state) {
        LogUtils.d("PopLoadMoreView", "setViewVisibility->state is = " + state);
        final boolean isLoading = state == 1;

        // While loading the view ignores taps, so another load cannot be started while the spinner
        // shows.
        setClickable(!isLoading);
        setProgressVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public void releaseCallback() {
        // Clearing both the listener and the callback stops taps from reaching a controller that
        // has been torn down.
        setOnClickListener(null);
        loadMoreCallback = null;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on this view itself are forwarded. If the callback has been cleared, the
        // click is only logged.
        if (v.getId() == getId() && loadMoreCallback != null) {
            loadMoreCallback.onLoadMore();
        } else {
            LogUtils.d("PopLoadMoreView", "onClick->mLoadMoreCallback may be null");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Any of these children may be missing from the layout, so each setter checks for null
        // before using it.
        iconView = findViewById(R.id.load_more_icon);
        progressBar = findViewById(R.id.load_more_progress);
        titleView = findViewById(R.id.load_more_title);
    }
}
