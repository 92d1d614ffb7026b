/*
 * On show, recolors an alert dialog's button with the delete text color taken from the fragment's
 * context; other dialog types or a null context are left alone.
 */
package com.android.email.activity.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;

class AccountSettingsFragment$DeleteButtonColorShowListener implements DialogInterface.OnShowListener {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$DeleteButtonColorShowListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dlg) {
        if (this.fragment.context != null && (dlg instanceof AlertDialog)) {
            // Same coloring as DeleteAccountFragment.onShow, but the color comes from the settings
            // fragment's context rather than the dialog's activity.
            HnUtility.setDialogButtonColor((AlertDialog) dlg, -1, this.fragment.context.getColor(R.color.multiselect_button_delete_text_color));
        }
    }
}
