package com.hihonor.mail.ui;

import android.app.Activity;
import android.webkit.WebView;

import com.android.mail.ui.AbstractConversationWebViewClient;

/**
 * Base hook for link taps in conversation web views. This default never consumes a link and always
 * returns false.
 */
public class HnCustAutolink {

    /**
     * Lets a custom implementation handle a clicked link.
     *
     * @return true if the link was handled
     */
    public boolean shouldOverrideUrlLoading(AbstractConversationWebViewClient client,
            WebView view, String url, Activity activity) {
        return false;
    }

}
