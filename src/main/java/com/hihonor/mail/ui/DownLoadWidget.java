/*
 * Shows an attachment download as a progress bar with a text label that reads as a download
 * prompt, a percentage or an attachment prompt, depending on one state code. Callers drive it
 * through the download callback: incrementProgress moves it into downloading and updates the bar
 * and percentage, while setState handles idle and completed. The label helpers only write text
 * when the state field already matches, so the state must be set before they run. Progress and
 * state survive view recreation through the saved-state class.
 */
package com.hihonor.mail.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.text.NumberFormat;

public class DownLoadWidget extends FrameLayout implements DownloadState$DownloadCallback {
    private static final String TAG = "DownLoadWidget";
    private HwProgressBar progressBar = null;
    private HwTextView percentageView = null;
    // 当前状态
    private int state = DownloadState.STATE_IDLE;

    public DownLoadWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadWidget(Context context,
                          AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Looks up a resource by name in the androidhnext package; getIdentifier returns 0 when
     * nothing matches.
     */
    private int getResId(String resName, String type) {
        return getResources().getIdentifier(resName, type, "androidhnext");
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this frame; the state field already holds idle here, so
        // showDownloadText sets the download prompt.
        inflater.inflate(R.layout.download_progress, this, true);
        progressBar = findViewById(R.id.downloadProgress);
        percentageView = findViewById(R.id.percentage);
        showDownloadText();
    }

    private void setPercentage(int currentProgress) {
        if (percentageView == null) {
            LogUtils.w(TAG, "setPercentage, mPercentage is null");
            return;
        }
        percentageView.setTextColor(getContext().getColor(
                R.color.magic_primary_selector));
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        // Treats progress as hundredths: 45 becomes 0.45, which formats as 45% in the default
        // locale's percent style.
        double percent = currentProgress / 100.0;
        percentageView.setText(percentFormat.format(percent));
    }

    @Override
    public void setState(int state) {
        // Repeating the current state does nothing, so a second completed call will not rewrite
        // the label.
        if (this.state == state) {
            return;
        }
        // The field is set before the switch because showDownloadText and showAttachmentText only
        // act when it already holds the matching state.
        this.state = state;
        switch (this.state) {
            case DownloadState.STATE_IDLE:
                progressBar.setProgress(0);
                showDownloadText();
                updateProgressDrawable();
                break;
            // Entering downloading is left to incrementProgress, which also swaps the drawable.
            case DownloadState.STATE_DOWNLOADING:
                break;
            case DownloadState.STATE_COMPLETED:
                progressBar.setProgress(progressBar.getMax());
                showAttachmentText();
                break;
            default:
                break;
        }
    }

    @Override
    public int getMaxProgress() {
        return progressBar.getMax();
    }

    @Override
    public void incrementProgress(int progress) {
        if (progressBar == null) {
            LogUtils.w(TAG, "incrementProgressBy, mDownLoadProgress is null");
            return;
        }
        // The first progress update switches to downloading directly, bypassing setState. It sets
        // the field before updateProgressDrawable so that method picks the progress-layer
        // drawable; later updates skip this block.
        if (state != DownloadState.STATE_DOWNLOADING) {
            state = DownloadState.STATE_DOWNLOADING;
            updateProgressDrawable();
        }
        progressBar.setProgress(progress);
        setPercentage(progress);
    }

    public void showCompleted() {
        setState(DownloadState.STATE_COMPLETED);
    }

    public void reset() {
        setState(DownloadState.STATE_IDLE);
    }

    @Override
    public int getState() {
        return state;
    }

    public boolean isIdle() {
        return state == DownloadState.STATE_IDLE;
    }

    public boolean isDownloading() {
        return state == DownloadState.STATE_DOWNLOADING;
    }

    public void showDownloadText() {
        setIdleText(R.string.download);
    }

    public void setIdleText(int res) {
        // Does nothing unless the widget is idle, so text set while downloading or completed is
        // dropped.
        if (state == DownloadState.STATE_IDLE && percentageView != null) {
            // theme color attribute, falls back to functional_blue_text
            int textColor = HnUtils.getAttrResId(getContext(),
                    33620227, R.color.functional_blue_text);
            percentageView.setTextColor(getContext().getColor(textColor));
            percentageView.setText(res);
        }
    }

    public void showAttachmentText() {
        setAttachmentText(R.string.more_info_attachment);
    }

    public void setAttachmentText(int res) {
        // Only applies in the completed state; in any other state the call is ignored.
        if (state == DownloadState.STATE_COMPLETED && percentageView != null) {
            // theme color attribute, falls back to functional_blue_text
            int textColor = HnUtils.getAttrResId(getContext(),
                    33620227, R.color.functional_blue_text);
            percentageView.setTextColor(getContext().getColor(textColor));
            percentageView.setText(res);
        }
    }

    public void updateProgressDrawable() {
        progressBar.setVisibility(VISIBLE);
        progressBar.setBackground(null);
        String drawableName = "btn_small_magic";
        // Downloading uses the progress layer; idle, completed and any other code use the button
        // drawable.
        if (isDownloading()) {
            drawableName = "download_widget_progress_layer";
        }
        int resId = getResId(drawableName, "drawable");
        // A missing resource yields 0, which leaves the current drawable in place.
        if (resId > 0) {
            progressBar.setProgressDrawable(getContext().getDrawable(resId));
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other parcelable is logged and ignored, and the superclass state is not restored
        // either.
        if (!(state instanceof DownLoadWidget$SavedState)) {
            LogUtils.w(TAG, "onRestoreInstanceState, state = " + state);
            return;
        }
        DownLoadWidget$SavedState savedState = (DownLoadWidget$SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.state = savedState.state;
        // Only the downloading and completed states redraw the bar and label. Idle restores just
        // the field, bypassing setState.
        if (this.state == DownloadState.STATE_DOWNLOADING && progressBar
                != null) {
            updateProgressDrawable();
            progressBar.setProgress(savedState.progress);
            setPercentage(savedState.progress);
        } else if (this.state == DownloadState.STATE_COMPLETED && progressBar != null) {
            progressBar.setProgress(progressBar.getMax());
            showAttachmentText();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        DownLoadWidget$SavedState savedState = new DownLoadWidget$SavedState(superState);
        // Stores the bar's raw progress; on restore it feeds both the bar and the percentage
        // label.
        savedState.progress = progressBar.getProgress();
        savedState.state = state;
        return savedState;
    }
}
