package com.android.mail.browse;

import android.content.Context;
import android.net.Uri;

import com.android.mail.providers.Attachment;
import com.android.mail.providers.Message;

/**
 * Implemented by the host of attachment bars (the message view controller); the bars and the footer
 * report attachment and inline-image state through it.
 */
public interface MessageAttachmentBar$Callback {
        /**
         * Called with the dummy flag every time the bar refreshes its buttons.
         */
        void setHasDummyAttachment(boolean dummyAtt);

        void setHasUnblockedAttachment(boolean hasUnblocked);

        void putInlineImageUrl(String cid, String url);

        void registerInlinePicsAttachment(Attachment attachment, Context context, Uri attachmentFolderUri);

        void setHasAttWithoutInline(boolean hasAttachment);

        void setIsAllInlineAttLoaded(boolean allLoaded);

        void setHasAttachmentDenyByPolicy(boolean denied);

        void unblockImages(Message message);

        void refreshInlineAttachments(Context context);

        long getCurrentAccountId();
    }
