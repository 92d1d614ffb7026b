/*
 * Toggles a read-only recipient row. When the first chip is showing (collapsed), it expands into
 * the editor. Otherwise it collapses the row again and reports a formatted analytics event with
 * code 1119 and value 2.
 */
package com.hihonor.mail.chips;

import android.view.View;

import com.hihonor.emailcommon.report.EmailBigDataReport;

class EmailChipsContainer$ExpanderClickListener implements android.view.View.OnClickListener
{
    final EmailChipsContainer container;


    EmailChipsContainer$ExpanderClickListener(EmailChipsContainer emailchipscontainer)
    {
        container = emailchipscontainer;
    }

    @Override
    public void onClick(View view)
    {
        if(container.firstChip.getVisibility() == View.VISIBLE)
            container.showEditor();
        else
        {
            container.refreshDisplay();
            EmailBigDataReport.reportFormatted(1119, "{CONVERSATION_CHIPS_TO:%d}", Integer.valueOf(2));
        }
    }
}
