package com.hihonor.email.activity.setup.snt;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.android.emailcommon.provider.Account;
import com.android.mail.preferences.MailPrefs;
import com.android.mail.ui.BaseToolbarActivity;
import com.hihonor.email.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the accounts configured from outside (the operator configuration service) against their
 * servers. Each account is a row with its status; the screen closes when
 * all are validated.
 */
public class ValidateAccountActivity extends BaseToolbarActivity {
    /** The accounts of the provider, queried by address. */
    public static final Uri ACCOUNT_URI = Account.CONTENT_URI;

    private ValidateAccountAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_common);
        initToolbar();
        final ListView listView = new ListView(this);
        ((android.view.ViewGroup) findViewById(R.id.settings_container)).addView(listView);
        MailPrefs.getInstance(this).setNeedValidateAccountOnNextLaunch(false);
        new AsyncTask<Void, Void, List<ValidateAccountActivity$ValidateAccount>>() {
            @Override
            protected List<ValidateAccountActivity$ValidateAccount> doInBackground(Void... params) {
                List<ValidateAccountActivity$ValidateAccount> items = new ArrayList<>();
                for (Account account : Account.getAllAccounts(ValidateAccountActivity.this)) {
                    // Only accounts still waiting for validation (flag 0x10, set when they were
                    // configured from outside and cleared by the validator) are taken.
                    if ((account.getFlags() & 0x10) != 0) {
                        items.add(new ValidateAccountActivity$ValidateAccount(account));
                    }
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<ValidateAccountActivity$ValidateAccount> items) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (items.isEmpty()) {
                    finish();
                    return;
                }
                adapter = new ValidateAccountAdapter(ValidateAccountActivity.this, items);
                listView.setAdapter(adapter);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.cancelAll();
        }
    }
}
