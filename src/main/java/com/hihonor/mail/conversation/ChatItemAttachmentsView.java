package com.hihonor.mail.conversation;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.mail.providers.Attachment;
import com.android.mail.providers.Conversation;
import com.hihonor.email.R;
import com.hihonor.mail.conversation.attachment.AblumView;
import com.hihonor.mail.conversation.attachment.GridImageView;
import com.hihonor.mail.utils.AttachmentOperationUtils;
import com.hihonor.mail.utils.AttachmentThumbnail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The attachments of a chat bubble: the pictures as an album grid, the other files as attachment
 * bars with their name, size and download control, which open (or download) the file on a tap.
 */
public class ChatItemAttachmentsView extends LinearLayout {
    private AblumView albumView;
    /** The bars shown, by attachment uri: a bar stays while its download goes on and shows its progress. */
    private Map<Uri, ChatAttachmentBar> bars = new HashMap<>();
    /** Loads each picture into its tile, once its file is here. */
    private final AttachmentThumbnail thumbnail;
    /** The pictures whose load this view asked for, each once: one that failed is asked again in a chat opened anew. */
    private final Set<Uri> loadsAsked = new HashSet<>();

    public ChatItemAttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        thumbnail = new AttachmentThumbnail(context);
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
        Map<Uri, ChatAttachmentBar> shown = new HashMap<>();
        for (final Attachment attachment : attachments) {
            if (attachment.getContentType() != null && attachment.getContentType().startsWith("image/")) {
                GridImageView image = new GridImageView(getContext());
                image.bindAttachment(attachment, callback.getAccount());
                if (attachment.contentUri != null) {
                    thumbnail.updateThumbnail(getContext(), conversation.accountKey, attachment.id,
                            attachment.contentUri.toString(), image, null);
                } else if (attachment.canDownload() && AttachmentOperationUtils.isAutoDownloadAllowed(getContext())
                        && loadsAsked.add(attachment.uri)) {
                    // as the message view loads its inline pictures, to the cache; the rebind draws it once here
                    image.loadAttachment();
                }
                images.add(image);
            } else {
                addView(createAttachmentBar(conversation, attachment, shown));
            }
        }
        bars = shown;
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

    private View createAttachmentBar(Conversation conversation, Attachment attachment,
            Map<Uri, ChatAttachmentBar> shown) {
        ChatAttachmentBar bar = bars.get(attachment.uri);
        if (bar == null) {
            bar = (ChatAttachmentBar) LayoutInflater.from(getContext())
                    .inflate(R.layout.chat_attachment_bar, this, false);
            bar.findViewById(R.id.download_widget).setOnClickListener(bar);
        }
        bar.setAttachment(attachment, conversation.uri, null);
        bar.updateTextColors(conversation.mailboxType);
        shown.put(attachment.uri, bar);
        return bar;
    }
}
