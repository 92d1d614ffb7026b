/*
 * Shows the basic login form without the account-type logo grid. The button group and the
 * previous/next controls are hidden, and the form is handed to a LoginViewsProcessor created with
 * each view. While hosted by AccountSetupFinal, screen capture is disabled on resume. The
 * processor's state is saved with the fragment, and after restore its submit state is refreshed
 * and any address drop-down is closed.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.email.R;

public class AccountSetupBasicsFragment extends AccountSetupFragment {
    /**
     * Recreated in every onCreateView, so form contents survive only through the bundle passed to
     * setupLogin and written by saveInstanceState.
     */
    private LoginViewsProcessor loginViewsProcessor;

    static AccountSetupBasicsFragment newInstance() {
        return new AccountSetupBasicsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View createView = createView(layoutInflater, viewGroup, R.layout.account_setup_basics_common, -1);
        View view = this.buttonGroup;
        if (view != null) {
            view.setVisibility(8);
        }
        this.loginViewsProcessor = new LoginViewsProcessor(getActivity());
        // The bundle is the saved state, so fields typed before a recreation are restored here.
        // The false argument differs from the logo-grid fragment, which passes true.
        this.loginViewsProcessor.setupLogin(isSetupDataReady(), createView, false, bundle, isCalendarHonor());
        setPreviousVisibility(8);
        setNextVisibility(8);
        return createView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity instanceof AccountSetupFinal) {
            ScreenShotUtils.setScreenCaptureDisabled(activity.getWindow(), true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        LoginViewsProcessor loginViewsProcessor2 = this.loginViewsProcessor;
        // State can be saved before onCreateView has ever run, leaving the processor null.
        if (loginViewsProcessor2 != null) {
            loginViewsProcessor2.saveInstanceState(bundle);
        }
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        LoginViewsProcessor loginViewsProcessor2 = this.loginViewsProcessor;
        if (loginViewsProcessor2 != null) {
            // Restored fields can change whether submit should be enabled, so it is recomputed
            // after the views regain their state.
            loginViewsProcessor2.updateSubmitState();
            this.loginViewsProcessor.dismissAddressDropDown();
        }
    }

    public LoginViewsProcessor getLoginViewsProcessor() {
        return this.loginViewsProcessor;
    }
}
