/*
 * Default extension for the secure conversation view controller. Every view getter returns null,
 * every hook does nothing, and renderBody returns true so normal rendering continues. getInstance
 * asks the extension factory for a subclass, falls back to this class, and always passes the
 * callback through setCallback.
 */
package com.android.mail.ui;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.android.mail.browse.ConversationMessage;
import com.android.mail.browse.MessageHeaderView;
import com.hihonor.extemsion.HnExtensionUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class HnSecureConversationViewControllerEx {

    /**
     * Request code used when starting the certificate display screen; results come back tagged
     * with this value.
     */
    public static final int REQUEST_DISPLAY_CERT = 1;

    /**
     * Request code used when starting the certificate install screen.
     */
    public static final int REQUEST_INSTALL_CERT = 2;

    public static synchronized HnSecureConversationViewControllerEx getInstance(SecureConversationViewControllerCallbacks callback) {
        HnSecureConversationViewControllerEx controller   = HnExtensionUtils.createObj(HnSecureConversationViewControllerEx.class);
        if(controller == null) {
            controller = new HnSecureConversationViewControllerEx();
        }
        // In this base class setCallback does nothing, so only an overriding subclass keeps the
        // callback.
        controller.setCallback(callback);
        return controller;
    }

    public void changeSyncNotComViewVisible(boolean visible) {

    }

    public void checkCertEvent() {

    }

    public HwTextView getDisplayEmailTypeView() {
        return null;
    }

    public LinearLayout getLinearLayout(boolean display) {
        return null;
    }

    public void onCreateView(View v) {

    }

    /**
     * Returning true tells the caller to proceed with body rendering; an override returns false to
     * stop it.
     */
    public boolean renderBody(Context context, SecureConversationViewController secureConversationViewController, ConversationMessage message, long accountId) {
        return true;
    }

    public void renderMessage(Context context, ConversationMessage message, MessageHeaderView headerSubjectView, ConversationViewProgressController progressController, long accountId) {

    }

    public void setCallback(SecureConversationViewControllerCallbacks callback) {

    }

    public void updateCertMenuItem(Menu menu) {

    }

}
