/*
 * Default customization for conversation list items: the list display type is reported as
 * disabled, and both display methods leave the given views and text unchanged.
 */
package com.android.mail.browse;

import android.content.Context;
import android.text.Spannable;

import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class HnCustConversationItemView {
    public HnCustConversationItemView(Context context) { }

    public boolean isListDisplayTypeEnabled() {
        return false;
    }

    public void customizeSubjectDisplay(HwTextView subjectTextView,
            HwTextView dateTextView, Spannable htmlTextBuilder) { }

    public void customizeSenderDisplay(HwTextView senderTextView,
            HwTextView subjectTextView, Spannable htmlTextBuilder) { }
}
