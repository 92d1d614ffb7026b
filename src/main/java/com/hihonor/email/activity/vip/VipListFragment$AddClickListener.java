/*
 * Click listener for the add-contact view: it reports event 1061 with an empty detail, then opens
 * the fragment's add dialog.
 */
package com.hihonor.email.activity.vip;

import android.view.View;

import com.hihonor.emailcommon.report.EmailBigDataReport;

class VipListFragment$AddClickListener implements View.OnClickListener {
    final VipListFragment fragment;

    VipListFragment$AddClickListener(VipListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EmailBigDataReport.reportFormatted(1061, "");
        this.fragment.showAddDialog();
    }
}
