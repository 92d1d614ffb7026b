package com.android.mail.browse;

/**
 * A view that shows one attachment and its download state.
 */
public interface AttachmentViewInterface {
    /** Shows the attachment's current download progress or state. */
    void refreshAttachmentView();

    void showAttachmentStatus();

    /** Opens the downloaded attachment. */
    void showSavedAttachment();

    /** The position of the attachment among the message's attachments. */
    int getPosition();

    /** Starts loading the attachment, when the view allows it. */
    void loadAttachment();
}
