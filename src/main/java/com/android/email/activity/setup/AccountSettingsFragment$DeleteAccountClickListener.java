/*
 * Handles a tap on the delete-account control. When the fragment reports deletion disabled, it
 * greys the preference out and shows a toast; otherwise it shows a confirmation dialog fragment
 * whose target is the settings fragment.
 */
package com.android.email.activity.setup;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

class AccountSettingsFragment$DeleteAccountClickListener implements View.OnClickListener {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$DeleteAccountClickListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.isAccountDeletionDisabled()) {
            this.fragment.deleteAccountPreference.setEnabled(false);
            HnUtils.showShortToastFromRes(this.fragment.context, R.string.mdm_prohibits_delete_account);
            return;
        }
        try {
            // newInstance sets the settings fragment as target, and the confirm button later calls
            // back into that target to finish the deletion.
            DialogFragment dialogFragment = AccountSettingsFragment$DeleteAccountFragment.newInstance(this.fragment.account, this.fragment);
            FragmentTransaction ft = this.fragment.getFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            // Showing a dialog on a missing or finishing activity is skipped; the transaction and
            // its back-stack entry are then never committed.
            if (!(this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing())) {
                dialogFragment.show(ft, "DeleteAccountFragment");
            }
        } catch (RuntimeException re) {
            LogUtils.w("AccountSettingsFragment", "prefDeleteAccount->onClick->Exception ex: ", re);
        }
    }
}
