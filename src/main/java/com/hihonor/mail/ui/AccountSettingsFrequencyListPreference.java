package com.hihonor.mail.ui;

import android.app.Dialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The sync frequency list of the account settings. Once a value is taken the settings screen
 * marks it dismissed, which closes the choice dialog right away (the change may be followed by
 * further dialogs, such as the push warning).
 */
public class AccountSettingsFrequencyListPreference extends ListPreference {
    private boolean dismissed;

    public AccountSettingsFrequencyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
        Dialog dialog = getDialog();
        if (dismissed && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void showDialog(android.os.Bundle state) {
        dismissed = false;
        super.showDialog(state);
    }
}
