package com.hihonor.mail.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.AttachmentActionHandler;
import com.android.mail.browse.AttachmentViewInterface;
import com.android.mail.providers.Attachment;
import com.android.mail.utils.AttachmentUtils;
import com.hihonor.email.R;
import com.hihonor.mail.utils.AttachmentHelper;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * One attachment row of a message: its name (file_name), size (file_summary) and icon. A tap on
 * the row opens the attachment when it is here; subclasses add the download control.
 */
public abstract class AttachmentBar extends RelativeLayout implements View.OnClickListener,
        AttachmentViewInterface {
    private static final String TAG = "AttachmentBar";

    protected Attachment attachment;
    protected Uri messageUri;
    protected String address;
    private final AttachmentActionHandler actionHandler;
    private HwTextView titleView;
    private HwTextView subtitleView;
    /** Whether a finished download should open the attachment right away. */
    private boolean autoPreviewEnabled;

    public AttachmentBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        actionHandler = new AttachmentActionHandler(context, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.file_name);
        subtitleView = findViewById(R.id.file_summary);
        setOnClickListener(this);
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public HwTextView getTitleView() {
        return titleView;
    }

    public HwTextView getSubtitleView() {
        return subtitleView;
    }

    /** The icon of the row, which previews images. */
    public abstract HwImageView getPreviewImage();

    /** Binds the attachment of the message (its uri) sent from address. */
    public void setAttachment(Attachment attachment, Uri messageUri, String address) {
        Attachment old = this.attachment;
        this.attachment = attachment;
        this.messageUri = messageUri;
        this.address = address;
        actionHandler.setAttachment(attachment);
        updateAttachmentInfo(true, old, attachment);
    }

    /** Shows the name, size and state of the attachment (after newAttachment replaced old). */
    public void updateAttachmentInfo(boolean loadEnabled, Attachment oldAttachment, Attachment newAttachment) {
        if (newAttachment == null) {
            return;
        }
        if (titleView != null) {
            titleView.setText(newAttachment.getName());
        }
        if (subtitleView != null) {
            subtitleView.setText(AttachmentHelper.formatSize(getContext(), newAttachment.size));
        }
        refreshAttachmentView();
        if (autoPreviewEnabled && shouldAutoPreview() && oldAttachment != null
                && !oldAttachment.isDownloaded() && newAttachment.isDownloaded()) {
            autoPreviewEnabled = false;
            showSavedAttachment();
        }
    }

    /** The attachment row changed in the provider (or was deleted). */
    public void onAttachmentChanged(boolean deleted) {
        if (deleted) {
            LogUtils.i(TAG, "attachment deleted");
            return;
        }
        refreshAttachmentView();
    }

    void setAutoPreviewEnabled(boolean enabled) {
        autoPreviewEnabled = enabled;
    }

    /** Whether this kind of row opens an attachment once its download finishes. */
    abstract boolean shouldAutoPreview();

    /** True for an IMAP attachment whose content was left on the server when the message loaded. */
    protected boolean isImapUnloaded() {
        return attachment != null && AttachmentUtils.isFlagged(attachment) && !attachment.isPresentLocally();
    }

    /** Starts the download of the attachment into the cache. */
    public void release() {
        if (attachment != null) {
            actionHandler.startDownload(0);
        }
    }

    /** Same as {@link #release()}. */
    protected void executeLoading() {
        release();
    }

    /** Resets the row's download control. */
    public abstract void reset();

    @Override
    public void showSavedAttachment() {
        actionHandler.viewAttachment();
    }

    @Override
    public void showAttachmentStatus() {
        refreshAttachmentView();
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (attachment == null) {
            return;
        }
        if (attachment.isPresentLocally()) {
            showSavedAttachment();
        } else {
            actionHandler.confirmAndDownload(0);
        }
    }
}
