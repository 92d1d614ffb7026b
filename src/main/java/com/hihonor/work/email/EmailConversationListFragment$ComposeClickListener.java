/*
 * Opens the compose screen when the compose button is tapped, passing the fragment's current
 * account, and records a usage report.
 */
package com.hihonor.work.email;

import android.view.View;

import com.android.mail.compose.ComposeActivity;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.mail.utils.DoubleClickUtil;

class EmailConversationListFragment$ComposeClickListener implements View.OnClickListener {

    final EmailConversationListFragment fragment;

    @Override
    public void onClick(View clickView) {
        // DoubleClickUtil judges repeats by view id, and a repeat tap returns here, so it neither
        // launches compose again nor reports.
        if (DoubleClickUtil.isDoubleClick(clickView.getId())) {
            return;
        }
        if (this.fragment.getActivity() != null && this.fragment.account != null) {
            ComposeActivity.launchCompose(this.fragment.getActivity(),
                    this.fragment.account.isVirtualAccount() ? null : this.fragment.account);
            EmailBigDataReport.reportFormatted(1013, "{MENU_TITLE:%d}", 2);
        }
    }

    EmailConversationListFragment$ComposeClickListener(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }
}
