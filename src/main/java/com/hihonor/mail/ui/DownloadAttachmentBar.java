/*
 * Extends the attachment bar with a download control whose view also acts as the download
 * callback. Clicks on that control, and reset, go through one handler that reads the callback's
 * state: idle starts a load, downloading cancels it, and completed opens the saved file or shows a
 * deny dialog. Starting a load disables the control and posts release after 200 ms, while
 * refreshAttachmentView pushes byte progress into the callback. The loadEnabled flag is cleared
 * while a load is scheduled or released and set again on cancel.
 */
package com.hihonor.mail.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.mail.browse.AttachmentDenyDialog;
import com.android.mail.providers.Attachment;
import com.android.mail.utils.AttachmentUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.EmailConnectivityManager;

/**
 * Attachment bar that supports downloads.
 */
public abstract class DownloadAttachmentBar extends AttachmentBar
        implements HnUtils.CancelAttachmentCallback {
    private static final String TAG = "DownloadAttachmentBar";

    private View downloadView;
    /**
     * Set only in onFinishInflate when the download_widget view implements the callback; methods
     * here call it without a null check, so the layout must supply such a view.
     */
    private DownloadState$DownloadCallback downloadCallback;
    /**
     * Bound to the looper of the thread that constructs the view; the delayed release runs there.
     */
    private Handler handler = new Handler();
    private boolean loadEnabled = true;

    public DownloadAttachmentBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * In DownLoadWidget the code 2 matches no DownloadState case, so only the stored state changes
     * and the bar keeps its look.
     */
    private void cancelLoad() {
        LogUtils.i(TAG, "cancelLoadAttachment " + attachment.toLogString());
        loadEnabled = true;
        // Passes this bar as the callback, so onResult later sets loadEnabled from the cancel
        // outcome.
        HnUtils.cancelAttachmentDownloading(attachment.uri, getContext(), this);
        // state 2: download canceled
        downloadCallback.setState(2);
    }

    protected void startLoad() {
        // Disabled to block repeated clicks until release or the deny dialog path enables it
        // again.
        downloadView.setEnabled(false);
        scheduleLoad();
        // Operation code 0 marks a start; onLoadButtonClicked reports the other operations itself.
        EmailBigDataReport.reportFormatted(
                1070,
                "{OPERATING:%d,EXTENSION:%s,TYPE:%s,IS_CHAT_MODE:%b}",
                0,
                attachment.getExtension(),
                attachment.getContentType(),
                Preferences.getInstance(HnUtils.getAppContext())
                        .isConversationChatMode());
    }

    private void showDenyDialog() {
        new AttachmentDenyDialog(getContext(), attachment.getDenyReason()).buildDialog().show();
        downloadView.setEnabled(true);
    }

    /**
     * Scales the callback's maximum by downloaded/size. With max 100, 500 of 1000 bytes gives 50,
     * and 995 of 1000 rounds up to 100 through the 0.99 cutoff. The compound multiply truncates,
     * so 333 of 1000 gives 33. A zero size or an already downloaded attachment returns the full
     * maximum.
     */
    private int computeProgress(Attachment attachment) {
        int progress = downloadCallback.getMaxProgress();
        if (attachment.size != 0 && !attachment.isDownloaded()) {
            float progressPercent = ((float) attachment.downloadedSize) / attachment.size;
            if (progressPercent >= 0.99) {
                progressPercent = 1;
            }
            progress *= progressPercent;
        }
        return progress;
    }

    private void scheduleLoad() {
        loadEnabled = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "handleLoadClick");
                release();
            }
        }, 200L);
    }

    private void onLoadButtonClicked() {
        if (attachment == null) {
            LogUtils.i(TAG, "mDownLoadCallback is null");
            return;
        }
        LogUtils.i(TAG, "onLoadProgressButtonClicked state %d, attachment uri %s",
                downloadCallback.getState(), attachment.uri.toString());
        // -1 means nothing to report; the idle path reports through startLoad instead.
        int operatingType = -1;
        switch (downloadCallback.getState()) {
            case DownloadState.STATE_IDLE:
                startLoad();
                break;
            case DownloadState.STATE_DOWNLOADING:
                cancelLoad();
                operatingType = 4;
                break;
            case DownloadState.STATE_COMPLETED:
                if (attachment.isDownloaded()) {
                    showSavedAttachment();
                } else {
                    showDenyDialog();
                }
                operatingType = 3;
                break;
            default:
                break;
        }

        if (operatingType != -1) {
            EmailBigDataReport.reportFormatted(
                    1070,
                    "{OPERATING:%d,EXTENSION:%s,TYPE:%s,IS_CHAT_MODE:%b}",
                    operatingType,
                    attachment.getExtension(),
                    attachment.getContentType(),
                    Preferences.getInstance(HnUtils.getAppContext())
                            .isConversationChatMode());
        }
    }

    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    public boolean isDownloadable() {
        if (attachment == null) {
            return false;
        }
        // The checks run in order, so an attachment that needs a download or is unloaded over IMAP
        // counts as downloadable even if it is also marked downloading.
        if (attachment.needsDownload() || isImapUnloaded()) {
            return true;
        }
        if (attachment.isDownloading() || attachment.isDownloadFinished()) {
            return false;
        }
        return true;
    }

    @Override
    public void onResult(boolean canceled) {
        // A confirmed cancel allows a new load; otherwise loads stay blocked.
        loadEnabled = canceled;
    }

    @Override
    public void refreshAttachmentView() {
        if (attachment == null) {
            return;
        }

        LogUtils.d(TAG, "updateProgress->" + attachment.toLogString());
        if (attachment.isSaved() || attachment.isDownloadFailed()) {
            LogUtils.i(TAG, "updateProgress-> att is saved or failed");
            return;
        }
        // With a known size, only partial downloads update the widget, and the control stays
        // enabled until progress reaches the maximum. An unknown size (0 or less) shows the
        // enabled control with a loading-more title, but only for flagged attachments.
        if (attachment.size > 0) {
            if (attachment.downloadedSize < attachment.size) {
                int progress = computeProgress(attachment);
                downloadView.setEnabled(progress < downloadCallback.getMaxProgress());
                downloadCallback.incrementProgress(progress);
            }
        } else {
            if (AttachmentUtils.isFlagged(attachment)) {
                downloadView.setVisibility(VISIBLE);
                downloadView.setEnabled(true);
                getTitleView().setText(R.string.message_view_attachment_loading_more);
            }
        }
    }

    @Override
    public void loadAttachment() {
    }

    @Override
    public void release() {
        if (attachment == null) {
            return;
        }
        loadEnabled = false;
        setAutoPreviewEnabled(!attachment.isDownloaded());
        super.release();
        // The control is re-enabled only when it is visible and either network info is not
        // accessible or HnUtils.isGreaterAndNetworkOk accepts the size against the 5 MB limit and
        // this network type.
        int networkType = EmailConnectivityManager.getNetworkType(getContext());
        // 5242880 bytes = 5 MB
        if (!HnUtils.isNetworkInfoAccessible(getContext())
                || HnUtils.isGreaterAndNetworkOk(getContext(), attachment.size,
                5242880, networkType)) {
            if (downloadView.getVisibility() == VISIBLE) {
                downloadView.setEnabled(true);
            }
        }
    }

    @Override
    public void reset() {
        // Runs the same state-driven click handling, so it may start, cancel or open a download
        // rather than clearing anything.
        onLoadButtonClicked();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.download_widget) {
            onLoadButtonClicked();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        downloadView = findViewById(R.id.download_widget);
        if (downloadView instanceof DownloadState$DownloadCallback) {
            downloadCallback = (DownloadState$DownloadCallback) downloadView;
        }
    }

    @Override
    boolean shouldAutoPreview() {
        return true;
    }
}
