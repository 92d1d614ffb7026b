/*
 * Provides the certificate-menu hook. getInstance prefers an object from the extension factory and
 * otherwise falls back to this base, whose hook does nothing.
 */
package com.android.mail.ui;

import android.view.Menu;

import com.android.mail.providers.Conversation;
import com.hihonor.extemsion.HnExtensionUtils;

public class HnMailActionBarViewEx {

    /**
     * get the instance
     * @return HnMailActionBarViewEx
     */
    public static HnMailActionBarViewEx getInstance() {
        HnMailActionBarViewEx actionBarViewEx = HnExtensionUtils.createObj(HnMailActionBarViewEx.class);
        // A null result from the factory yields a plain instance, so callers never receive null.
        return actionBarViewEx == null ? new HnMailActionBarViewEx() : actionBarViewEx;
    }

    public void setCheckCertMenu(Menu menu, Conversation conversation) {
    };
}
