/*
 * Gives list fragments a shared toolbar, expanded app bar controller and MailActionBarView.
 * onCreate builds the app bar controller. setupToolbar must run before setupActionBar, because the
 * latter passes the toolbar and controller into the action bar view, which is configured only when
 * the host is AllInOneActivity. onDestroyView cancels any pending search in that view.
 */
package com.hihonor.work.email;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.MailActionBarView;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.appbar.HwExpandedAppbarController;
import com.hihonor.work.activity.AllInOneActivity;

/**
 * Base class for common operation of fragments.
 */
public class BaseActionBarFragment extends ListFragment {
    private HwToolbar toolbar;

    private HwExpandedAppbarController appbarController;

    private MailActionBarView actionBarView;

    public MailActionBarView getActionBarView() {
        return actionBarView;
    }

    public HwExpandedAppbarController getAppbarController(){
        return appbarController;
    }

    public HwToolbar getToolbar() {
        return toolbar;
    }

    public void setupToolbar(View container) {
        if (container == null) {
            LogUtils.w("BaseActionBarFragment", "container is null.");
            return;
        }
        // Looks up the id named toolbar in the androidhnext package. If it is absent (0), toolbar
        // keeps its previous value, null on the first call, and that value is still set as the
        // action bar.
        int toolbarResId = container.getResources().getIdentifier("toolbar", "id", "androidhnext");
        if (toolbarResId > 0) {
            toolbar = (HwToolbar) container.findViewById(toolbarResId);
        }
        getActivity().setActionBar(toolbar);
    }

    public void setupActionBar() {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar == null) {
            LogUtils.w("BaseActionBarFragment", "actionbar is null");
            return;
        }

        // True when the host was launched with ACTION_SEARCH.
        boolean isSearch = getActivity().getIntent() != null && Intent.ACTION_SEARCH.equals(
                getActivity().getIntent().getAction());
        // Create the MailActionBarView with the action bar's themed context.
        actionBarView = new MailActionBarView(actionBar.getThemedContext());
        Activity activity = getActivity();
        // For any other host the view is created but never set up.
        if (activity instanceof AllInOneActivity) {
            EmailModule module = ((AllInOneActivity) activity).getEmailModule();
            actionBarView.setupActionBar(
                    module, toolbar, module.getEmailController(), actionBar, isSearch, appbarController);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs the attached activity; created here so setupActionBar can pass it on.
        appbarController = new HwExpandedAppbarController(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (actionBarView != null) {
            actionBarView.cancelPendingSearch();
        }
        super.onDestroyView();

    }
}
