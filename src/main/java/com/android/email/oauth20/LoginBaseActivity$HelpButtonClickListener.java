/*
 * Click handler for the login screen's help button that closes the owning activity; initViews
 * attaches it after the layout is inflated.
 */
package com.android.email.oauth20;

import android.view.View;

import com.android.baseutils.LogUtils;

class LoginBaseActivity$HelpButtonClickListener implements View.OnClickListener {
    final LoginBaseActivity activity;

    LoginBaseActivity$HelpButtonClickListener(LoginBaseActivity loginBaseActivity) {
        this.activity = loginBaseActivity;
    }

    @Override
    public void onClick(View v) {
        LogUtils.i("oauth20->LoginBaseActivity", "click got button, finish.");
        activity.finish();
    }
}
