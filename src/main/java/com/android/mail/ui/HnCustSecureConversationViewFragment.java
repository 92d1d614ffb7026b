/*
 * Default hooks that do nothing, so callers work unchanged when no subclass overrides them.
 */
package com.android.mail.ui;

import android.os.Bundle;

public class HnCustSecureConversationViewFragment {

    public void setSubject(AbstractConversationWebViewClient client, Bundle args) {
    }

    public void cancelAlertDialog(AbstractConversationWebViewClient client) {
    }
}
