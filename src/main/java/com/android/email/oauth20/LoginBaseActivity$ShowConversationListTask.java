/*
 * Pool-thread task started after the permission result with code 103; it asks the activity to show
 * the conversation list only while the activity is neither destroyed nor finishing.
 */
package com.android.email.oauth20;

import android.os.AsyncTask;

import java.util.Optional;

class LoginBaseActivity$ShowConversationListTask extends AsyncTask<Void, Void, Optional> {
    private LoginBaseActivity activity;

    LoginBaseActivity$ShowConversationListTask(LoginBaseActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    protected Optional doInBackground(Void... params) {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.showConversationList();
        }
        // The reference is dropped after one run, so the task no longer holds the activity once
        // the work is done.
        activity = null;
        return Optional.empty();
    }
}
