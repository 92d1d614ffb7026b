/*
 * Hosts the Office 365 sign-in that creates an Exchange ActiveSync account. onCreate builds the
 * presenter, takes an optional login hint from the starting intent and starts the token request.
 * Activity results go back to the presenter so the authentication context can finish the flow, and
 * onDestroy releases the presenter.
 */
package com.android.email.oauth20.microsoft.office365;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.oauth20.LoginBaseActivity;
import com.android.email.oauth20.LoginBasePresenter;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Handle Microsoft account log in process for EAS account.
 *
 */
public class MsaO365Activity extends LoginBaseActivity {

    private MsaO365Presenter presenter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2001 closes the screen without forwarding; every other result reaches the
        // presenter.
        if (resultCode == 2001) {
            finish();
        } else {
            presenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.i("MsaO365Activity", "onCreate");
        super.onCreate(savedInstanceState);
        String hint = null;
        Intent starterIntent = getIntent();
        if (starterIntent != null) {
            // The hint stays null when the intent or the extra is absent, and the presenter then
            // makes a token request without a login hint.
            hint = starterIntent.getStringExtra("extra_emailaddress");
            LogUtils.i("MsaO365Activity", "onCreate " + HnUtils.maskEmailAddress(hint));
        }
        presenter = new MsaO365Presenter(EmailApplication.getInstance(), this);
        // State 1 is shown before the token request is posted.
        showState(1);
        presenter.requestLogin(hint);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release drops the presenter's view reference and stops its executor once this screen is
        // gone.
        presenter.release();
    }

    @Override
    protected LoginBasePresenter createPresenter() {
        // Returns the field assigned in onCreate, so it is null if called before onCreate runs.
        return presenter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
