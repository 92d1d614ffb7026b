/*
 * Hosts the Exchange out-of-office settings screen for the account passed in the launching intent.
 * On a fresh start it stores the account in the setup data fragment and shows the main settings
 * fragment. The edit-message fragment is pushed over it on request and kept on the back stack.
 * Fragments reach the activity through the callback wired in onAttachFragment, and onResult closes
 * the screen. The out-of-office settings are kept across recreation in the saved-instance bundle,
 * and the three query methods read them.
 */
package com.android.email.activity.eas;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.baseutils.LogUtils;
import com.android.email.activity.setup.AccountSetupV4Activity;
import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.provider.Account;
import com.android.mail.utils.NotchAdapterUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

public class AccountSettingOutOfOfficeActivity extends AccountSetupV4Activity implements
        AccountSettingOutOfOfficeFragment$Callback {
    private static final String KEY_OOF_SETTINGS = "oof_settings";
    private static final String TAG = "AccountSettingOutOfOfficeActivity";
    private View containerView;

    /**
     * Out-of-office state for this screen, restored from the saved bundle on recreation; while it
     * is null every Enabled query returns false.
     */
    ExchangeContent$OofSettings oofSettings;

    /**
     * onCreate reads the account back from the same "account" extra, so the key must match in both
     * places.
     */
    public static Intent createIntent(Context context, Account account) {
        Intent i = new Intent(context, AccountSettingOutOfOfficeActivity.class);
        i.putExtra("account", account);
        return i;
    }

    /**
     * Handle the selection of the home button in the action bar.
     */
    private boolean handleHomeOption(int itemid) {
        // The action bar up arrow is treated exactly like a back press, so it follows the same
        // back-stack handling as the hardware back key.
        if (itemid == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    static void setActivityTitle(Activity activity, int res) {
        // -1 serves as a no-title marker; a null activity, which getActivity() returns for a
        // detached fragment, is also ignored.
        if (null == activity || -1 == res) {
            return;
        }
        activity.setTitle(res);
    }

    @Override
    public void onResult(int result) {
        // The result code is ignored: any result reported through the callback closes the screen.
        finish();
    }

    void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    boolean isOofEnabled() {
        // True for any nonzero oofState, so it also holds in the narrower case isScheduleEnabled
        // checks, where oofState equals 2.
        return (oofSettings != null) &&
                oofSettings.oofState != 0;
    }

    boolean isScheduleEnabled() {
        return (oofSettings != null) &&
                oofSettings.oofState == 2;
    }

    boolean isExternalReplyEnabled() {
        return (oofSettings != null) &&
                oofSettings.externalEnabled == 1;
    }

    void showEditMessageFragment() {
        AccountSettingOutOfOfficeEditMessageFragment fragment
                = new AccountSettingOutOfOfficeEditMessageFragment();
        FragmentManager fm = getSupportFragmentManager();
        // Adding to the back stack lets back or up return to the main settings fragment instead of
        // leaving the activity.
        fm.beginTransaction()
                .replace(R.id.settings_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // This also runs for fragments the framework restores after recreation, so the callback is
        // rewired even though onCreate skips creating the fragment then.
        if (fragment instanceof AccountSettingOutOfOfficeFragment) {
            AccountSettingOutOfOfficeFragment afrag = (AccountSettingOutOfOfficeFragment) fragment;
            afrag.setCallback(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchAdapterUtils.adaptNotchScreenCommon(this);
        containerView = findViewById(R.id.settings_container);
        NotchAdapterUtils.adaptNotchScreen(this, containerView);
        setupDataFragment.setFlowMode(3);

        // Only a fresh launch reads the intent and adds the main fragment; on recreation the
        // fragment manager restores the fragments itself, and adding one again would stack a
        // duplicate.
        if (null == savedInstanceState) {
            String errorInfo = "onCreate Unkown exception";
            try {
                final Intent intent = getIntent();
                final Account acct = intent.getParcelableExtra("account");
                if (acct == null) {
                    finish();
                    return;
                }
                setupDataFragment.setAccount(acct);
            } catch (BadParcelableException exception) {
                errorInfo = "onCreate->getParcelableExtra, BadParcelableException " +
                        exception.toString();
                LogUtils.e(TAG, errorInfo);
                finish();
                return;
            } catch (RuntimeException exception) {
                errorInfo = "onCreate->RuntimeException: " + exception.toString();
                LogUtils.e(TAG, errorInfo);
                finish();
                return;
            } catch (Exception exception) {
                LogUtils.e(TAG, errorInfo);
                finish();
                return;
            }

            Fragment fragment = new AccountSettingOutOfOfficeFragment();
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.settings_container, fragment)
                    .commit();
            HnUtils.hideSoftInput(this, containerView);
        } else {
            // Yields null if null was saved, in which case the queries report everything disabled.
            oofSettings = savedInstanceState.getParcelable(KEY_OOF_SETTINGS);
        }
        setupActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemid = item.getItemId();
        if (handleHomeOption(itemid)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored even when null, and restored as null.
        outState.putParcelable(KEY_OOF_SETTINGS, oofSettings);
    }
}
