/*
 * Hosts the MDM account-setting screen. onCreate attaches the activity to the shared
 * AccountSettingPresenter singleton and stacks a base list fragment into R.id.container; the base
 * fragment can later stack a password fragment on top through addFragment. The tags "basefragment"
 * and "passwordfragment" are how onNewIntent and onBackPressed find these fragments again. Back
 * and toolbar-home presses both go through onBackPressed, which is blocked while the presenter
 * reports a login in progress, otherwise closes a visible password fragment first, and only then
 * asks the presenter to open the main screen.
 */
package com.hihonor.emailmdm;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.android.email.provider.EmailProvider;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Account setting screen by MDM
 */
public class MdmAccountSettingActivity extends BaseToolbarActivity {
    private AccountSettingPresenter presenter;
    private Context activity;

    /**
     * finish config account
     */
    private void finishConfigAccount() {
        LogUtils.w("HnEmailMDM->MdmAccountSettingActivity ->", "; finishConfigAccount");
        // The activity does not call finish() itself; leaving this screen is left entirely to the
        // presenter's openMainScreen.
        presenter.openMainScreen();
    }

    /**
     * add fragment
     * @param fragment fragment
     * @param fragmentTag fragmentTag
     */
    public void addFragment(final Fragment fragment, final String fragmentTag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, fragment, fragmentTag);
        // Each add is recorded on the back stack under no name. onBackPressed below never calls
        // super, so the back key does not pop this stack; fragments are removed explicitly
        // instead.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        LogUtils.w("HnEmailMDM->MdmAccountSettingActivity ->", ";addFragment tag =" + fragmentTag);
    }

    /**
     * re- login
     * @param addr addr
     * @param userName userName
     * @param password password
     * @param position position
     */
    public void reLogin(final String addr, final String userName, final String password,
            final int position) {
        LogUtils.w("HnEmailMDM->MdmAccountSettingActivity ->", ";reLogin ");
        // position is the row index in the presenter's list, the same value the base fragment
        // stores under "position" in the password fragment's arguments.
        presenter.updateAndLogin(addr, userName, password, position);
    }

    /**
     * remove fragment by fragment tag
     * @param tag fragmentTag
     */
    public void removeFragmentByTag(final String tag) {
        LogUtils.i("HnEmailMDM->MdmAccountSettingActivity ->", " removePasswordFrag =" + tag);
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both callers in this class first confirm that a visible fragment exists under the tag.
        // This removal is not added to the back stack.
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        LogUtils.w("HnEmailMDM->MdmAccountSettingActivity ->", "; onBackPressed ");
        // if has account is check cert or logining has no operation.
        if (presenter.isLoggingIn()) {
            LogUtils.w("HnEmailMDM->MdmAccountSettingActivity ->",
                    ";onBackPressed hasAccountLogining,return");
            HnUtils.showShortToastFromRes(this, R.string.mdm_setting_account);
        } else {
            Fragment fragment = getFragmentManager().findFragmentByTag("passwordfragment");
            if (fragment != null && fragment.isVisible()) {
                removeFragmentByTag("passwordfragment");
            } else {
                // Reached when no login is running and no password fragment is visible, so back
                // leaves configuration through the presenter.
                finishConfigAccount();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.w("HnEmailMDM->MdmAccountSettingActivity ->", "; onCreate");
        // The provider's deleted-account check is switched off before super.onCreate, and nothing
        // in this class switches it back on.
        EmailProvider.setCheckAccountDeletedEnabled(false);
        super.onCreate(savedInstanceState);
        activity = this;
        presenter = AccountSettingPresenter.getInstance();
        // Attaching lets the presenter call back into this screen; the base fragment gets the same
        // singleton through getInstance.
        presenter.attachActivity(this);
        setContentView(R.layout.mdm_account_seting_activity);
        initToolbar();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        NotchAdapterUtils.adaptNotchScreen(this, (LinearLayout) findViewById(R.id.mdm_account_setting_layout));
        MdmAccountSettingBaseFragment baseFragment = new MdmAccountSettingBaseFragment();
        Fragment fragment = getFragmentManager().findFragmentByTag("basefragment");
        // After recreation the FragmentManager restores the existing base fragment, so this check
        // avoids stacking a second copy; in that case the new baseFragment built above is simply
        // discarded.
        if (fragment == null || !fragment.isAdded()) {
            addFragment(baseFragment, "basefragment");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.w("HnEmailMDM->MdmAccountSettingActivity ->", " onDestroy");
        presenter.setAccountDataFlag();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A launch from a notification closes any visible password fragment and makes sure the
        // base list is present, using the same duplicate check as onCreate.
        if (intent != null && intent.getBooleanExtra("from_notification", false)) {
            Fragment fragment = getFragmentManager().findFragmentByTag("passwordfragment");
            if (fragment != null && fragment.isVisible()) {
                removeFragmentByTag("passwordfragment");
            }
            MdmAccountSettingBaseFragment baseFragment = new MdmAccountSettingBaseFragment();
            fragment = getFragmentManager().findFragmentByTag("basefragment");
            if (fragment == null || !fragment.isAdded()) {
                addFragment(baseFragment, "basefragment");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                // Home shares the back logic, so it is blocked in the same way during a login;
                // super is still called afterwards.
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
