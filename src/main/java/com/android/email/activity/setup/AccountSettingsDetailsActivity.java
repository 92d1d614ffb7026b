/*
 * Shows one preference fragment, chosen by the intent's "Start_Fragment" extra, inside a toolbar
 * layout whose home button acts as back. onCreate reads the extra and attaches GeneralPreferences
 * for 1 or AccountSettingsFragment for 2. If reading the intent throws, the activity finishes.
 * finishIfNoAccounts combines the MDM add-account policy with an AccountManager lookup to decide
 * whether to close the whole task or only this screen. Menu selections have '@'-bearing condensed
 * titles masked before normal handling.
 */
package com.android.email.activity.setup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailmdm.MdmPolicyManager;

public class AccountSettingsDetailsActivity extends BaseToolbarActivity {
    private static final String LOG_TAG = "AccountSettingsDetailsActivity";

    /**
     * Returns true only when AccountManager reports zero accounts for both the email type and the
     * exchange type, whose type strings come from resources.
     */
    private boolean hasNoAccounts() {
        boolean isRetVal = false;
        final AccountManager accountManager = AccountManager.get(this);

        final Account[] mEmailAccounts = accountManager.getAccountsByType(
                getResources().getString(R.string.account_manager_type_email));
        final Account[] mExchangeAccounts = accountManager.getAccountsByType(
                getResources().getString(R.string.account_manager_type_exchange));
        if (mEmailAccounts.length == 0 && mExchangeAccounts.length == 0) {
            isRetVal = true;
        }
        return isRetVal;
    }

    /**
     * A null activity is ignored, and -1 means no title resource, so the current title is kept.
     */
    public static void setActivityTitle(Activity a, int res) {
        if (a == null) {
            return;
        }
        if (-1 != res) {
            a.setTitle(res);
        }
    }

    /**
     * Finishes the whole task if adding accounts is not allowed and there are no
     * email/exchange accounts; otherwise finishes only this activity.
     */
    void finishIfNoAccounts() {
        // The account lookup runs only when the policy forbids adding accounts, because &&
        // short-circuits. finishAffinity also closes the activities below this one in the task
        // that share its affinity.
        if (!MdmPolicyManager.getInstance().isAllowToAddAccount()
            && hasNoAccounts()) {
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setSystemBarColors(this);
        setContentView(R.layout.settings_fragment_common);
        PreferenceFragment preferenceFragment = null;
        initToolbar();
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String msg = "onCreate->Unkown exception";
        try {
            // The default -1, like any value other than 1 or 2, matches neither branch, so no
            // fragment is attached and the container stays empty.
            int startFragment = getIntent().getIntExtra("Start_Fragment", -1);
            if (startFragment == 1) {
                preferenceFragment = new GeneralPreferences();
            } else if (startFragment == 2) {
                preferenceFragment = new AccountSettingsFragment();
            }
        } catch (BadParcelableException e) {
            msg = "onCreate->getIntExtra, BadParcelableException " + e.toString();
            LogUtils.e(LOG_TAG, msg);
            finish();
            return;
        } catch (RuntimeException e) {
            msg = "onCreate->RuntimeException: " + e.toString();
            LogUtils.e(LOG_TAG, msg);
            finish();
            return;
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, msg);
            finish();
            return;
        }
        if (preferenceFragment != null) {
            getFragmentManager().beginTransaction().replace(R.id.settings_container,
                    preferenceFragment).commit();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        CharSequence condensedTitle = item.getTitleCondensed();
        // A null title, or one without '@', passes through unchanged. A title such as "a@b"
        // becomes "*" before the superclass handles the selection.
        if (condensedTitle != null && TextUtils.indexOf(condensedTitle, '@') != -1) {
            item.setTitleCondensed("*");
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back, and returning true consumes the event.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
