package com.android.mail.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.hihonor.work.email.EmailConversationListFragment;

/**
 * Default hooks for the conversation list fragment. Every method here is a no-op, and both
 * constructors ignore their arguments.
 */
public class HnCustConversationListFragment {

    public HnCustConversationListFragment() {
    }

    public HnCustConversationListFragment(EmailConversationListFragment frag) {
    }

    /**
     * add for toolbar
     */
    public void initToolbarView(View view) {
    }

    /**
     * Does nothing in this base. The view, selection set and mode are ignored.
     */
    public void setCurrentItemCountforPad(View view,
            Resources res, ConversationSelectionSet set,
            ControllableActivity activity, boolean conversationMode) {
    }

    /**
     * This base never requests a refresh.
     */
    public void requestListRefreshIfNeeded(EmailConversationListFragment frag) {
    }

    /**
     * Register receiver for roaming tip.
     *
     * @param localContext Context.
     * @param fragment     EmailConversationListFragment.
     */
    public void setRoamingTipReceiver(Context localContext, EmailConversationListFragment fragment) {

    }

    /**
     * Unregister receiver for roaming tip.
     *
     * @param localContext Context.
     */
    public void unregisterRoamingTipReceiver(Context localContext) {

    }
}
