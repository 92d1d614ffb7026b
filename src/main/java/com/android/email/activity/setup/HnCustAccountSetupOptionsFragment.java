package com.android.email.activity.setup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Default hook that adds nothing to the options view; the customized subclass overrides it.
 */
public class HnCustAccountSetupOptionsFragment {

    /**
     * Initialize options view for a particular cust account setup
     * @param activity the account setup activity that host cust view
     * @param baseView inflated base options view
     * @param inflater inflater to inflate cust options view
     */
    public void initSetupOptionsView(Activity activity,
            View baseView, LayoutInflater inflater) {
    }
}
