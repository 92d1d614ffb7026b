/*
 * Hosts the Gmail sign-in screen and hands the OAuth work to a GmailLoginPresenter created in
 * onCreate. onCreate shows state 4 and stops if no suitable browser exists or the configuration is
 * invalid; otherwise it resets stale auth state, shows state 1 and starts the flow. The
 * authorization result comes back through onActivityResult under request code 100: a cancel
 * finishes the screen, and anything else goes to the presenter. onStart keeps the presenter's
 * executor alive, onDestroy releases it, and both back and home clear the sign-in's auth state.
 */
package com.android.email.oauth20.gmail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.oauth20.LoginBaseActivity;
import com.android.email.oauth20.LoginBasePresenter;
import com.android.email.oauth20.OAuth2Utils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.Locale;

/**
 * @ingroup email
 *     <p>This is the main GmailLoginActivity.
 */
public class GmailLoginActivity extends LoginBaseActivity {

    private static final String TAG = "appauth->oauth20->GmailLoginActivity";
    /**
     * Assigned in onCreate only after super.onCreate returns; every later callback in this class
     * dereferences it.
     */
    private GmailLoginPresenter presenter;

    /**
     * The request code used when starting the authorization activity.
     */
    private static final int RC_AUTH = 100;


    @Override
    public String getEmailAddress() {
        return presenter.getEmail();
    }

    @Override
    public void onAccountSetupNeeded() {
        // Replaces the progress indicator with the failure layout and error image, then sets the
        // Gmail-specific reason text and the screen title.
        reminderLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorImage.setVisibility(View.VISIBLE);
        // The help link is only offered for Chinese locales.
        if (Locale.getDefault().getLanguage().equals(new Locale("zh").getLanguage())) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setText(getString(R.string.email_signin_faild_reason_more));
            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The help address is the default help-service URL resource with the Gmail
                    // path resource appended; Utils.safeStartActivity opens it.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(
                            HnUtils.getStringSafely(getApplicationContext(), R.string.help_service_default_url)
                            + HnUtils.getStringSafely(getApplicationContext(), R.string.help_url_gmail)));
                    intent.setAction(Intent.ACTION_VIEW);
                    Utils.safeStartActivity(GmailLoginActivity.this, intent);
                }
            });
        } else {
            helpButton.setVisibility(View.GONE);
        }
        jumpText.setText(getResources().getString(R.string.email_signin_faild_reason_gmail));
        getActionBar().setTitle(R.string.email_signin_faild);
    }

    /**
     * Set presenter to view.
     * @return presenter
     */
    @Override
    protected LoginBasePresenter createPresenter() {
        // Returns the field set in onCreate, so its value depends on when the base class asks for
        // it.
        return presenter;
    }

    /**
     * Get the result come back from authorization.
     * @param requestCode request code
     * @param resultCode result code
     * @param data intent data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "onActivityResult->requestCode: "
                + requestCode + " resultCode: " + resultCode);
        LogUtils.d(TAG, "onActivityResult->data: "
                + (data == null ? null : data.getExtras()));
        switch (requestCode) {
            // The presenter launches the authorization intent with the literal 100 in doAuth, so
            // RC_AUTH must stay equal to it or results fall to the default branch.
            case RC_AUTH:
                handleActivityResult(requestCode, resultCode, data);
                break;
            default:
                LogUtils.w(TAG, "unknown request code!");
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.d(TAG, "onBackPressed.");
        super.onBackPressed();
        // clearAuthState does nothing until doLogin has stored an address, so backing out earlier
        // leaves the stored state alone.
        presenter.clearAuthState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        presenter = new GmailLoginPresenter(EmailApplication.getInstance(), this);
        // Both early exits leave the presenter built but never call initOAuth, so no authorization
        // is attempted.
        if (!OAuth2Utils.hasOAuthBrowser(this)) {
            LogUtils.w(TAG, "onCreate->there's no browser.");
            showState(4);
            return;
        }
        if (!presenter.isConfigurationValid()) {
            LogUtils.w(TAG, "onCreate->mConfiguration is not valid.");
            showState(4);
            return;
        }
        // Must come before initOAuth: a reset AuthState has no service configuration, which makes
        // initAppAuth fetch the discovery document again.
        presenter.checkConfigurationChange();
        showState(1);
        presenter.initOAuth();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        super.onDestroy();
        // Disposes the authorization service, shuts the executor down and drops the view
        // reference; the presenter is unusable afterwards.
        presenter.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button clears auth state the same way back does, then finishes.
            presenter.clearAuthState();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "onStart");
        super.onStart();
        // Replaces a shut-down executor, because presenter tasks are skipped whenever
        // executor.isShutdown() is true.
        presenter.ensureExecutorRunning();
    }

    @Override
    protected void onStop() {
        LogUtils.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Get the response from authorization.
     * @param requestCode request code
     * @param resultCode result code
     * @param data intent data
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This code is executed on the main thread
        if (resultCode == RESULT_CANCELED) {
            // A cancelled browser flow closes the screen without touching auth state.
            finish();
        } else {
            presenter.handleAuthResponse(requestCode, resultCode, data);
        }
    }
}
