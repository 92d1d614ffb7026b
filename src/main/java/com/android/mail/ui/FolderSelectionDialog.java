package com.android.mail.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;

import java.util.Collection;

/**
 * A dialog listing the folders of an account for the given conversations. The list is built in
 * the background by {@link #updateAdapterInBackground}; a tap on a row goes to
 * {@link #onFolderClicked}, and afterwards to the move-to callback.
 */
public abstract class FolderSelectionDialog implements DialogInterface.OnClickListener {
    private static final String TAG = "FolderSelectionDialog";

    /** Told when the user has picked a folder in the dialog. */
    public interface MoveToCallback {
        void onMoveToFolderSelected();
    }

    protected final Context context;
    protected final Account account;
    protected final ConversationUpdater updater;
    protected final Collection<Conversation> collection;
    protected final boolean forceRefresh;
    protected final Folder folder;
    protected final AlertDialog.Builder builder;
    protected final SeparatedFolderListAdapter adapter = new SeparatedFolderListAdapter();
    protected AlertDialog dialog;
    private MoveToCallback moveToCallback;

    /**
     * The dialog for moving target out of currentFolder (isMoveTo), or null when there is nothing
     * to move or no account to move within.
     */
    public static FolderSelectionDialog getInstance(Context context, Account account, ConversationUpdater updater,
            Collection<Conversation> target, boolean forceRefresh, Folder currentFolder, boolean isMoveTo) {
        if (account == null || target == null || target.isEmpty() || !isMoveTo) {
            LogUtils.w(TAG, "getInstance->nothing to show");
            return null;
        }
        return new SingleFolderSelectionDialog(context, account, updater, target, forceRefresh, currentFolder);
    }

    protected FolderSelectionDialog(Context context, Account account, ConversationUpdater updater,
            Collection<Conversation> target, boolean forceRefresh, Folder folder) {
        this.context = context;
        this.account = account;
        this.updater = updater;
        this.collection = target;
        this.forceRefresh = forceRefresh;
        this.folder = folder;
        this.builder = new AlertDialog.Builder(context);
        builder.setNegativeButton(android.R.string.cancel, null);
    }

    public void setMoveToCallback(MoveToCallback callback) {
        this.moveToCallback = callback;
    }

    /** Builds the folder list in the background and shows the dialog when it has rows. */
    public void show() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return updateAdapterInBackground(context);
            }

            @Override
            protected void onPostExecute(Boolean hasRows) {
                if (!Boolean.TRUE.equals(hasRows)) {
                    LogUtils.w(TAG, "show->no folder to offer");
                    return;
                }
                dialog = builder.create();
                dialog.show();
                dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
                    onFolderClicked(position);
                    if (moveToCallback != null && !dialog.isShowing()) {
                        moveToCallback.onMoveToFolderSelected();
                    }
                });
            }
        }.execute();
    }

    /** Handles a tap on the row at position. */
    protected abstract void onFolderClicked(int position);

    /** Fills {@link #adapter} and sets it on {@link #builder}; false when no folder is offered. */
    protected abstract boolean updateAdapterInBackground(Context context);
}
