package com.hihonor.email.activity;

/**
 * Callback for the save or discard draft dialog.
 *
 */
public interface DeleteMessageConfirmationDialog$Callback {
    /**
     * onSave
     */
    void onSave();

    /**
     * onDiscard
     */
    void onDiscard();

    /**
     * isDraftChanged
     *
     * @return boolean
     */
    boolean isDraftChanged();
}
