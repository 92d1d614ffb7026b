package com.hihonor.email.activity;

/**
 * Callback for parent activities.
 */
public interface AttachmentTypeSelectDialog$AddAttachmentCallback {
    /**
     * called when a new attachment is selected .
     *
     * @param type command value the item selected.
     */
    void onAttachmentTypeSelected(int type);
}
