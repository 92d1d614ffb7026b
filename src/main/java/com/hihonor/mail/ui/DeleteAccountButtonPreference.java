package com.hihonor.mail.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * The "delete account" row at the end of the account settings; a click on the enabled row is
 * handed to the listener, which deletes the account at once.
 */
public class DeleteAccountButtonPreference extends Preference {
    private ClickListener clickListener;

    public interface ClickListener {
        void onDeleteButtonClicked();
    }

    public DeleteAccountButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onClick() {
        super.onClick();
        if (clickListener != null && isEnabled()) {
            clickListener.onDeleteButtonClicked();
        }
    }
}
