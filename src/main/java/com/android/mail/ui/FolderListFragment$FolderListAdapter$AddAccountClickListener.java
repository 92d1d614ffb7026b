package com.android.mail.ui;

import com.android.email.activity.setup.AccountSetupFinal;
import android.view.View;

import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailmdm.MdmPolicyManager;

class FolderListFragment$FolderListAdapter$AddAccountClickListener implements View.OnClickListener {
    final FolderListFragment$FolderListAdapter adapter;

    FolderListFragment$FolderListAdapter$AddAccountClickListener(FolderListFragment$FolderListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (MdmPolicyManager.getInstance().isAllowToAddAccount()) {
            this.adapter.fragment.accountController.closeDrawer(false, this.adapter.fragment.currentAccount, null);
            // Re-arms the flag so that the next refusal shows the toast again.
            this.adapter.fragment.addAccountEnabled = true;
            v.setEnabled(true);
            AccountSetupFinal.startAddAccount(this.adapter.fragment.controllableModule.getActivity(), true);
            EmailBigDataReport.reportEvent1085();
        } else if (this.adapter.fragment.addAccountEnabled) {
            this.adapter.fragment.addAccountEnabled = false;
            HnUtils.showShortToastFromRes(this.adapter.fragment.getActivity(), R.string.mdm_prohibits_add_account);
            v.setEnabled(false);
        }

    }
}
