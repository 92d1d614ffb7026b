/*
 * Adapts the platform back-invoked callback to the activity's onBackPressed, so system back events
 * reach the same handling as the legacy back path.
 */
package com.android.mail.ui;

import android.window.OnBackInvokedCallback;

class BaseToolbarActivity$BackInvokedCallback implements OnBackInvokedCallback {
    final BaseToolbarActivity activity;

    BaseToolbarActivity$BackInvokedCallback(BaseToolbarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackInvoked() {
        activity.onBackPressed();
    }
}
