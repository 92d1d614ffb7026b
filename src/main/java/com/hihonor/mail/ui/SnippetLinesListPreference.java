/*
 * ListPreference that reports to EmailBigDataReport when its dialog closes without a choice;
 * whoever handles a selection calls setUserSelected(true) before the dialog closes.
 */
package com.hihonor.mail.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.hihonor.emailcommon.report.EmailBigDataReport;

public class SnippetLinesListPreference extends ListPreference {

    /**
     * true means user has selected any value of option even default is selected.
     */
    private boolean userSelected = false;

    public SnippetLinesListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserSelected(boolean bool) {
        userSelected = bool;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Event 1020 with option -2 is reported only when no selection was flagged; the flag
        // resets after every dismissal, so each dialog starts unflagged.
        if (userSelected == false) {
            EmailBigDataReport.reportFormatted(1020, "{OPTION:%d}", -2);
        }
        userSelected = false;
    }

}
