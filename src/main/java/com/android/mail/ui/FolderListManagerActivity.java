/*
 * Reads the account's folder list on a background task and keeps only folders whose type is
 * exactly one managed type. These are shown as a multiple-choice list, checked from the visibility
 * read when the activity opened. Each tap at once rewrites the stored mask, setting or clearing
 * that folder's type bit, so leaving the activity needs no save step.
 */
package com.android.mail.ui;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.baseutils.LogUtils;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.providers.UIProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose which shared folders (drafts, outbox, sent, trash, starred, VIP, chat
 * history) the combined "all accounts" folder list shows. The choice is a bitmask of folder types
 * in the combined account's preferences, stored as each row is checked; the activity then ends with
 * RESULT_OK, so the folder list reloads.
 */
public class FolderListManagerActivity extends ListActivity {
    private static final String TAG = "FolderListManagerActivity";
    private static final String EXTRA_SELECTED_ACCOUNT = "selected_account";
    private static final String COMBINED_PREFERENCES = "combined_account";
    /**
     * The filter below works bit by bit on this mask: a folder qualifies only if its type holds
     * exactly one of these bits and no other bit.
     */
    private static final int MANAGED_TYPES = Folder.TYPE_DRAFT | Folder.TYPE_OUTBOX | Folder.TYPE_SENT
            | Folder.TYPE_TRASH | Folder.TYPE_STARRED | Folder.TYPE_VIP | Folder.TYPE_CHAT_HISTORY;

    private final List<Folder> folders = new ArrayList<>();
    private AccountPreferences preferences;
    /**
     * Used only for the first check marks; clicks read the live stored value instead.
     */
    private int initialVisibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = getIntent().getParcelableExtra(EXTRA_SELECTED_ACCOUNT);
        // Without a folder list uri there is nothing to query, so the activity ends at once.
        if (account == null || account.folderListUri == null) {
            LogUtils.w(TAG, "onCreate->no account");
            finish();
            return;
        }
        preferences = AccountPreferences.getInstance(this, COMBINED_PREFERENCES);
        initialVisibility = preferences.getCombinedAccountVisibility();
        // In multiple-choice mode the list tracks each row's checked state, which the click
        // handler reads.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        new AsyncTask<Void, Void, List<Folder>>() {
            @Override
            protected List<Folder> doInBackground(Void... params) {
                List<Folder> result = new ArrayList<>();
                try (Cursor cursor = getContentResolver().query(account.folderListUri,
                        UIProvider.FOLDERS_PROJECTION, null, null, null)) {
                    // A null cursor gives an empty list.
                    while (cursor != null && cursor.moveToNext()) {
                        Folder folder = new Folder(cursor);
                        // For example, a type equal to the sent bit passes, while a type holding
                        // both the sent and trash bits, or any bit outside the mask, is skipped.
                        if (Integer.bitCount(folder.type & MANAGED_TYPES) == 1 && (folder.type & ~MANAGED_TYPES) == 0) {
                            result.add(folder);
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Folder> result) {
                showFolders(result);
            }
        }.execute();
    }

    private void showFolders(List<Folder> result) {
        folders.clear();
        folders.addAll(result);
        List<String> names = new ArrayList<>();
        for (Folder folder : folders) {
            names.add(folder.name);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // The rows follow the order of folders, so row i is folder i.
        for (int i = 0; i < folders.size(); i++) {
            getListView().setItemChecked(i, (initialVisibility & folders.get(i).type) != 0);
        }
    }

    /** Stores the folder types as each row is checked or unchecked, and reports that they changed. */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int visibility = preferences.getCombinedAccountVisibility();
        int type = folders.get(position).type;
        // The list toggles the row before this callback, so the checked state is already the new
        // one: checked sets the bit, unchecked clears it.
        preferences.setCombinedAccountVisibility(list.isItemChecked(position) ? visibility | type : visibility & ~type);
        // RESULT_OK is set on any tap, even when a second tap undoes the first.
        setResult(RESULT_OK);
    }
}
