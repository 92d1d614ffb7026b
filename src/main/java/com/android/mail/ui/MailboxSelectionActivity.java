package com.android.mail.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.mail.providers.Account;
import com.android.mail.utils.AccountUtils;

/**
 * First step of making a folder shortcut when several accounts sync: the user picks the account,
 * then {@link FolderSelectionActivity} picks its folder and returns the shortcut.
 */
public class MailboxSelectionActivity extends ListActivity {
    private static final int REQUEST_FOLDER = 1;
    private Account[] accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accounts = AccountUtils.getSyncingAccounts(this);
        if (accounts == null || accounts.length == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].getEmailAddress();
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        Intent intent = new Intent(this, FolderSelectionActivity.class);
        intent.setAction(getIntent().getAction());
        intent.putExtra(FolderSelectionActivity.EXTRA_ACCOUNT_SHORTCUT, accounts[position]);
        startActivityForResult(intent, REQUEST_FOLDER);
    }

    /** The shortcut made in the folder step is this activity's result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOLDER && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
