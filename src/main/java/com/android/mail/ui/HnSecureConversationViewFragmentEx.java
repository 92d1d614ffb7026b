/*
 * Default extension for the secure conversation fragment. getInstance uses a factory-provided
 * subclass when there is one and otherwise this class. In this class every hook does nothing and
 * every boolean query returns false. Unlike the controller extension, no callback or state is
 * attached at creation.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.mail.browse.ConversationMessage;
import com.android.mail.providers.Conversation;
import com.hihonor.extemsion.HnExtensionUtils;

public class HnSecureConversationViewFragmentEx {

    /**
     * Synchronized on the class, so concurrent first calls do not race inside the factory lookup
     * here.
     */
    public static synchronized HnSecureConversationViewFragmentEx getInstance() {
        HnSecureConversationViewFragmentEx fragmentEx =
                HnExtensionUtils.createObj(HnSecureConversationViewFragmentEx.class);
        if(fragmentEx == null) {
            fragmentEx = new HnSecureConversationViewFragmentEx();
        }
        return fragmentEx;
    }

    public void cancelTask() {

    }

    public void doCheckMenuEvent(SecureConversationViewController controller) {

    }

    /**
     * The fallback never reports local trust, so anything relying on it sees trust disabled.
     */
    public boolean isLocalTrust() {
        return false;
    }

    /**
     * Always false here because setUserVisible discards its argument.
     */
    public boolean isUserVisible() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data, Activity activity,
                                 Conversation mConversation) {

    }

    public void onDestroy(Context context) {

    }

    public void reLoadEncryptedMessage(Activity activity, Conversation mConversation) {

    }

    public void saveSecurity(ConversationMessage msg) {

    }

    /**
     * The controller is not stored, so doCheckMenuEvent and showLoadingStatus receive it again as
     * a parameter.
     */
    public void setController(SecureConversationViewController controller) {

    }

    public void setUserVisible(boolean visible) {

    }

    public void shouldHideWebView(ConversationMessage msg) {

    }

    /**
     * The base returns false without using the context or controller.
     */
    public boolean showLoadingStatus(Context context, SecureConversationViewController controller) {
        return false;
    }

    /**
     * The base returns false for every click and ignores the activity.
     */
    public boolean smimeHandleClick(Activity activity) {
        return false;
    }

    public void updateMessage(Activity activity, ConversationMessage msg) {

    }

}
