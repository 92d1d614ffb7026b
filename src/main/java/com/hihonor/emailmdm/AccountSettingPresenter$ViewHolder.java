/*
 * Holds the views of one account row so getView can reuse them, and colors the status text by
 * login status.
 */
package com.hihonor.emailmdm;

import android.content.Context;

import com.hihonor.email.R;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

class AccountSettingPresenter$ViewHolder {
    HwTextView accountNameView;
    HwProgressBar progressBar;
    HwTextView statusView;

    AccountSettingPresenter$ViewHolder() {
    }

    public void updateStatus(Context displayContext, String text, int status) {
        if (displayContext != null && this.statusView != null) {
            this.statusView.setText(text);
            int colorId = R.color.mdm_account_item_loading_color;
            // Status 1 and 2 get the loading color and every other status gets the secondary text
            // color. Nothing changes when the context or the status view is null.
            if (status != 2 && status != 1) {
                colorId = R.color.secondary_text_color;
            }
            this.statusView.setTextColor(displayContext.getColor(colorId));
        }
    }
}
