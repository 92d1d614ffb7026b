package com.android.email.oauth20;

import android.view.View;

import com.android.baseutils.LogUtils;

/**
 * The help button only closes the login screen.
 */
class LoginBaseActivity$1 implements View.OnClickListener {
    final LoginBaseActivity activity;

    LoginBaseActivity$1(LoginBaseActivity loginBaseActivity) {
        this.activity = loginBaseActivity;
    }

    @Override
    public void onClick(View v) {
        LogUtils.i("oauth20->LoginBaseActivity", "click got button, finish.");
        activity.finish();
    }
}
