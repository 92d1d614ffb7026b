/*
 * Shows one attachment row in a message view: after inflation it binds an icon, a divider, a
 * download widget and a more button, and whenever the attachment is set or its info or state
 * changes it picks the icon from the content type and shows either the download widget or the more
 * button. It also reports whether the attachment is flagged to the host callback. The field
 * attachment2 holds the attachment these updates read, so setAttachment must run before any update
 * or they return early.
 */
package com.android.mail.browse;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Attachment;
import com.android.mail.utils.AttachmentUtils;
import com.hihonor.email.R;
import com.hihonor.mail.ui.DownLoadWidget;
import com.hihonor.mail.ui.DownloadAttachmentBar;
import com.hihonor.mail.utils.AttachmentHelper;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

public class MessageAttachmentBar extends DownloadAttachmentBar {

    private static final String TAG = "MessageAttachmentBar";

    private HwImageView attachmentIcon;

    private Attachment attachment2;

    private View attachmentDivider;

    private MessageAttachmentBar$Callback callback;

    private HwImageView moreButton;

    private DownLoadWidget downloadWidget;

    public MessageAttachmentBar(Context context, AttributeSet as) {
        super(context, as);
    }

    /**
     * The callback stays null until setCallback is called; until then the flagged state is only
     * logged.
     */
    private void notifyDummyAttachment(boolean dummyAttachment) {
        if (null == callback) {
            LogUtils.d(TAG, "setMessagehasDummyAtt->null == mCallback");
        } else {
            callback.setHasDummyAttachment(dummyAttachment);
        }
    }

    private void showDownloadButton() {
        moreButton.setVisibility(View.GONE);
        downloadWidget.setVisibility(View.VISIBLE);
        downloadWidget.setEnabled(true);
        downloadWidget.showCompleted();
    }

    /**
     * The widget is reset rather than shown completed, which is what lets loadAttachment later
     * treat it as idle and start loading.
     */
    private void showDownloadProgress() {
        downloadWidget.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        downloadWidget.setEnabled(true);
        downloadWidget.reset();
    }

    /**
     * The download widget and the more button are never both visible after any of these helpers
     * runs.
     */
    private void showMoreButton() {
        downloadWidget.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        downloadWidget.showCompleted();
    }

    /**
     * The cases are checked in order: downloadable first, then stored locally, then not
     * downloading, so a local copy wins only when the attachment is not downloadable.
     */
    private void updateAttachmentButtons() {
        if (null == attachment2){
            LogUtils.w(TAG, "attachment is null, cannot update buttons");
            return;
        }

        // Update attachment icon.
        int drawableForMimeType = AttachmentHelper.getIconForContentType(
                attachment2.getContentType());
        attachmentIcon.setImageResource(drawableForMimeType);
        LogUtils.d(TAG, "updateAttachmentButtons->" + attachment2.getName());

        // The flagged state is reported on every update, not only when it changes.
        notifyDummyAttachment(AttachmentUtils.isFlagged(attachment2));

        if (isDownloadable()) {
            LogUtils.d(TAG, "updateAttachmentButtons-> Attachment not Legitimate");
            showDownloadButton();
        } else if (attachment2.isPresentLocally()) {
            LogUtils.d(TAG, "updateAttachmentButtons-> isPresentLocally");
            showMoreButton();
        } else {
            // Update progress.
            if (!(attachment2.isDownloading())) {
                LogUtils.d(TAG, "updateAttachmentButtons-> state is not donwloading");
                if (isLoadEnabled()) {
                    showDownloadProgress();
                }
                return;
            }
            // Reached only while downloading; progress is shown only once downloadedSize equals
            // size, for example 500 of 500 bytes, and otherwise the buttons are left as they were.
            if(!attachment2.isDownloading() || attachment2.downloadedSize != attachment2.size) {
                return;
            }
            showDownloadProgress();
        }
    }

    public void setDividerVisibility(int visibility) {
        attachmentDivider.setVisibility(visibility);
    }

    public void setCallback(MessageAttachmentBar$Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttachmentChanged(boolean deleted) {
        super.onAttachmentChanged(deleted);
        updateAttachmentButtons();
    }

    @Override
    public void loadAttachment() {
        // Loading starts only from the state left by showDownloadProgress: widget visible, enabled
        // and idle.
        if (downloadWidget.getVisibility() == View.VISIBLE && downloadWidget.isEnabled()
                && downloadWidget.isIdle()) {
            LogUtils.i(TAG, "loadAttachment->load enable, execute loading.");
            executeLoading();
        } else {
            LogUtils.i(TAG, "loadAttachment->load disable, do nothing.");
        }
    }

    @Override
    public HwImageView getPreviewImage() {
        return attachmentIcon;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachmentIcon = findViewById(R.id.attachment_icon);
        attachmentDivider = findViewById(R.id.attachment_bar_divider);
        downloadWidget = findViewById(R.id.download_widget);
        // Clicks on the widget and the more button go to this bar's own click handling.
        downloadWidget.setOnClickListener(this);
        moreButton = findViewById(R.id.file_more);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void setAttachment(Attachment attachment, Uri messageUri, String mAddress) {
        // Stored before the superclass call, so any update the superclass triggers already sees
        // the new attachment.
        this.attachment2 = attachment;

        super.setAttachment(attachment, messageUri, mAddress);
    }

    @Override
    public void updateAttachmentInfo(boolean loadEnabled,
            Attachment attachment, Attachment attachment2) {
        // The superclass runs first so the buttons are drawn from the updated load state.
        super.updateAttachmentInfo(loadEnabled, attachment, attachment2);
        updateAttachmentButtons();
    }

}
