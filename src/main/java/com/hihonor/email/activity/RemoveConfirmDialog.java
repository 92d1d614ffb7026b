package com.hihonor.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;

/**
 * a common dialog  support vip dialog or other
 * 1. support specify a count in dialog text param
 *
 */

public class RemoveConfirmDialog extends DialogFragment implements
        DialogInterface.OnClickListener, DialogInterface.OnShowListener {

    /**
     * define dialog callback
     */
    public interface Callback {
        /**
         * if confirm action
         */
        void onConfirm();
    }

    // dialog callback
    private Callback callback = null;

    // selected count
    private int selectedCount = 0;

    // total count
    private int totalCount = 0;

    // dialog type
    private int dialogType = 0;

    /**
     * create a dialog instance
     *
     * @param cb            callback
     * @param mSelectedAccountsCount - selected count
     * @param mTotalCount - total count
     * @param type dialog type
     * @return vip dialog instance
     */
    public static RemoveConfirmDialog newInstance(Callback cb, int mSelectedAccountsCount,
        int mTotalCount, int type) {
        // Counts and type live in fragment arguments. A fragment callback is kept as the target
        // fragment, so a restored dialog calls the restored fragment.
        RemoveConfirmDialog dialog = new RemoveConfirmDialog();
        if (cb instanceof Fragment) {
            dialog.setTargetFragment((Fragment) cb, 0);
        } else {
            dialog.callback = cb;
        }
        Bundle args = new Bundle();
        args.putInt("dialogType", type);
        args.putInt("selectedCount", mSelectedAccountsCount);
        args.putInt("totalCount", mTotalCount);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (getTargetFragment() instanceof Callback) {
            callback = (Callback) getTargetFragment();
        }
        // Without a callback, confirming does nothing beyond closing the dialog.
        if (callback == null) {
            LogUtils.w("VipRemoveDialog", "onClick->callback is null");
            return;
        }

        // Only type 1 confirmations are reported.
        if (dialogType == 1) {
            // notify this dialog was confirm to report
            EmailBigDataReport.reportFormatted(1064, "");
        }
        callback.onConfirm();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String mesg = "";

        Bundle args = getArguments();
        if (args != null) {
            dialogType = args.getInt("dialogType");
            selectedCount = args.getInt("selectedCount");
            totalCount = args.getInt("totalCount");
        }

        switch (dialogType) {
            case 1: {
                // Selecting everything, or more than the stated total, shows the "all" text.
                // Otherwise a plural is picked by selectedCount, e.g. 3 of 10 uses the plural form
                // for 3.
                if (selectedCount >= totalCount) {
                    mesg = getString(R.string.vip_remove_prompt_all);
                } else {
                    mesg = Utils.getQuantityString(getActivity(), R.plurals.vip_remove_prompt_ex,
                        selectedCount);
                }
                break;
            }

            case 2: {
                if (selectedCount >= totalCount) {
                    mesg = getString(R.string.confirm_delete_selection_all);
                } else {
                    mesg = Utils.getQuantityString(getActivity(),
                        R.plurals.confirm_delete_selection_items_ex, selectedCount);
                }
                break;
            }

            // An unknown type leaves the message empty; the buttons still work.
            default:
                LogUtils.w("VipRemoveDialog", "onCreateDialog->dialog type unknown");
                break;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
            .setMessage(mesg)
            .setPositiveButton(getString(R.string.delete), this)
            .setNegativeButton(getString(R.string.cancel_action), null)
            .create();

        alertDialog.setOnShowListener(this);

        return alertDialog;
    }

    /**
     * Provides a chance to do some further customization on the dialog before being shown.
     *
     * @description now just change button color
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // After detach there is no activity to read the colour from, so the default button colour
        // stays.
        if (getActivity() == null) {
            return;
        }
        if (dialog instanceof AlertDialog) {
            int textColor = getActivity().getColor(R.color.multiselect_button_delete_text_color);
            HnUtility.setDialogButtonColor((AlertDialog)dialog,
                DialogInterface.BUTTON_POSITIVE,
                textColor);
        }
    }
}
