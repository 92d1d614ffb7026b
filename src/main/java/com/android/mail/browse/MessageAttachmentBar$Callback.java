package com.android.mail.browse;

import android.content.Context;
import android.net.Uri;

import com.android.mail.providers.Attachment;

/**
 * Implemented by the host of attachment bars; the bar reports state through it.
 */
public interface MessageAttachmentBar$Callback {
        void onPreviewRequested(Context context);

        void openAttachment(Attachment attachment, Context context, Uri uri);

        void onDownloadStateChanged(boolean downloading);

        void onAttachmentAction(String action, String data);

        /**
         * Called with the dummy flag every time the bar refreshes its buttons.
         */
        void setHasDummyAttachment(boolean dummyAtt);

        void setLoadingVisible(boolean v);

        void setAttachmentsVisible(boolean v);

        long getMessageId();
    }
