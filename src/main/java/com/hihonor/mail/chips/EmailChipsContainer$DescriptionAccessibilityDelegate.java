/*
 * Replaces the text an accessibility service reads for a view with a fixed string, after the
 * default node setup. The container uses it to have the edit field announce the current recipient
 * list.
 */
package com.hihonor.mail.chips;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

class EmailChipsContainer$DescriptionAccessibilityDelegate extends View.AccessibilityDelegate
{

    final EmailChipsContainer container;
    final CharSequence text;


    EmailChipsContainer$DescriptionAccessibilityDelegate(EmailChipsContainer emailchipscontainer, CharSequence charsequence)
    {
        container = emailchipscontainer;
        text = charsequence;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilitynodeinfo)
    {
        super.onInitializeAccessibilityNodeInfo(view, accessibilitynodeinfo);
        accessibilitynodeinfo.setText(text);
    }
}
