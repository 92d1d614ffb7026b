package com.hihonor.mail.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.mail.browse.AttachmentActionHandler;
import com.android.mail.providers.Attachment;
import com.android.mail.providers.Conversation;
import com.hihonor.mail.conversation.attachment.AblumView;
import com.hihonor.mail.conversation.attachment.GridImageView;
import com.hihonor.mail.utils.AttachmentHelper;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of a chat bubble: the pictures as an album grid, the other files as rows with
 * their name and size that open (or download) the file on a tap.
 */
public class ChatItemAttachmentsView extends LinearLayout {
    private AblumView albumView;

    public ChatItemAttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the attachments of the conversation. The text area of the bubble is hidden when the
     * message has no text of its own, so the pictures fill the bubble.
     */
    public void bindAttachments(ChatCallback callback, Conversation conversation, LinearLayout textArea,
            List<Attachment> attachments, ChatItemView itemView) {
        removeAllViews();
        if (attachments == null || attachments.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        List<GridImageView> images = new ArrayList<>();
        for (final Attachment attachment : attachments) {
            if (attachment.getContentType() != null && attachment.getContentType().startsWith("image/")) {
                GridImageView image = new GridImageView(getContext());
                image.bindAttachment(attachment, callback.getAccount());
                images.add(image);
            } else {
                addView(createFileRow(attachment));
            }
        }
        if (!images.isEmpty()) {
            if (albumView == null) {
                albumView = new AblumView(getContext(), null);
            }
            albumView.setImageList(images);
            addView(albumView, 0);
        }
        if (textArea != null && android.text.TextUtils.isEmpty(conversation.getSnippet())) {
            textArea.setVisibility(GONE);
        }
    }

    private View createFileRow(final Attachment attachment) {
        HwTextView row = new HwTextView(getContext());
        row.setText(attachment.getName() + "  "
                + AttachmentHelper.formatSize(getContext(), attachment.size));
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(
                AttachmentHelper.getIconResId(attachment.getContentType()), 0, 0, 0);
        final AttachmentActionHandler handler = new AttachmentActionHandler(getContext(), null);
        handler.setAttachment(attachment);
        row.setOnClickListener(view -> {
            if (attachment.isPresentLocally()) {
                handler.viewAttachment();
            } else {
                handler.confirmAndDownload(0);
            }
        });
        return row;
    }
}
