/*
 * Creates the conversation pager once, inside the container of the controller's conversation
 * display or the activity's conversation frame, and attaches a fresh ConversationPagerAdapter
 * whenever a conversation is shown that the current pages cannot reach. Showing registers the
 * adapter as the pager's page change listener and adds an observer that returns the pager to the
 * controller's current conversation after each rebuild of the pages. clearAdapter unhooks the old
 * adapter before a new one replaces it, and destroy removes the pager so the next show builds a
 * new one.
 */
package com.android.mail.browse;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.ui.SecureConversationViewFragment;
import com.hihonor.email.R;
import com.hihonor.work.email.EmailModuleController;
import com.hihonor.work.email.EmailSecureConversationViewContainerFragment;

/**
 * Puts the conversation pager into the conversation container and gives it an adapter for the
 * conversation to show; the pages then follow the conversation list.
 */
public class ConversationPagerController {
    private static final String TAG = "ConversationPagerController";

    private final Activity activity;
    private final EmailModuleController controller;
    private final FragmentManager fragmentManager;
    private ConversationPager pager;
    private ConversationPagerAdapter adapter;
    private boolean shown;
    private boolean paused;
    /** The pages are made again on a list change: the pager goes back to the current conversation. */
    private final DataSetObserver pagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // -1 (no list) and -2 (not in the list) both leave the pager on whatever page the
            // rebuild chose.
            int position = adapter == null ? -1 : adapter.getConversationPosition(controller.getCurrentConversation());
            if (position >= 0) {
                pager.setCurrentItem(position, false);
            }
        }
    };

    public ConversationPagerController(Activity activity, EmailModuleController controller,
            FragmentManager fragmentManager) {
        this.activity = activity;
        this.controller = controller;
        this.fragmentManager = fragmentManager;
    }

    private ConversationPager ensurePager() {
        if (pager == null) {
            // the frame of the conversation display that the controller shows, else the activity's own
            EmailSecureConversationViewContainerFragment display = controller.getConversationDisplay();
            View container = display != null ? display.getConversationContainer()
                    : activity.findViewById(R.id.conversation_view_frag);
            // Without a usable container no pager is made, show returns without change, and a
            // later call tries again.
            if (!(container instanceof ViewGroup)) {
                LogUtils.w(TAG, "no conversation container");
                return null;
            }
            pager = new ConversationPager(activity, null);
            // The adapter adds page fragments into the view with the pager's id, so the pager
            // needs an id of its own.
            pager.setId(View.generateViewId());
            ((ViewGroup) container).addView(pager, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return pager;
    }

    /** Shows the conversation (and, when asked, makes the pager visible). */
    public void show(Account account, Folder folder, Conversation conversation, boolean changeVisibility) {
        ConversationPager view = ensurePager();
        if (view == null) {
            return;
        }
        // Clearing first unhooks the old adapter from the pager and from the list, so only one
        // adapter follows the list at a time.
        clearAdapter();
        adapter = new ConversationPagerAdapter(fragmentManager, account, conversation, controller);
        view.addOnPageChangeListener(adapter);
        view.setAdapter(adapter);
        // After each rebuild of the pages this observer scrolls back to the controller's current
        // conversation.
        adapter.registerDataSetObserver(pagesObserver);
        shown = true;
        if (changeVisibility) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void showConversation(Account account, Folder folder, Conversation conversation,
            boolean showDefaultMessage, boolean displayEternalConversation) {
        if (adapter != null && pager != null) {
            int position = adapter.getConversationPosition(conversation);
            // A conversation already among the pages is scrolled to without animation; one outside
            // the list, or an eternal conversation display, gets a new adapter built around it.
            if (position >= 0 && !displayEternalConversation) {
                pager.setCurrentItem(position, false);
                pager.setVisibility(View.VISIBLE);
                shown = true;
                return;
            }
        }
        show(account, folder, conversation, true);
    }

    public void hide(boolean hide) {
        if (pager != null) {
            pager.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        // Unhiding without an adapter leaves shown false, so isConversationVisible reports nothing
        // to see.
        shown = !hide && adapter != null;
    }

    public boolean isConversationVisible() {
        return shown && pager != null && pager.getVisibility() == View.VISIBLE;
    }

    /** Whether the pager has an adapter following the conversation list. */
    public boolean isAdapterLoaded() {
        // Pausing changes only what this reports; the adapter itself keeps following the list.
        return adapter != null && !paused;
    }

    /** Stops following the list: the current page stays, no page is added or removed. */
    public void cancelAdapterLoads() {
        if (adapter != null) {
            // Detaching cuts the pages down to the initial conversation alone, or none, until the
            // adapter is attached again.
            adapter.setDetached(true);
        }
    }

    public void setAdapterPaused(boolean paused) {
        this.paused = paused;
    }

    public void stopListening() {
        if (pager != null && adapter != null) {
            pager.removeOnPageChangeListener(adapter);
        }
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    public void clearAdapter() {
        if (pager != null) {
            stopListening();
            // Removing the adapter makes the pager tear down its current pages through the old
            // adapter.
            pager.setAdapter(null);
        }
        adapter = null;
        shown = false;
    }

    /** The page fragment that shows the conversation, or null. */
    public SecureConversationViewFragment getCurrentConversationViewFragment(Conversation conversation) {
        if (adapter == null || conversation == null) {
            return null;
        }
        // Only pages the pager currently holds are searched, matching by conversation id; a
        // conversation whose page has not been made gives null.
        for (int i = 0; i < adapter.getFragments().size(); i++) {
            Fragment fragment = adapter.getFragments().valueAt(i);
            if (fragment instanceof SecureConversationViewFragment
                    && ((SecureConversationViewFragment) fragment).getConversation() != null
                    && ((SecureConversationViewFragment) fragment).getConversation().id == conversation.id) {
                return (SecureConversationViewFragment) fragment;
            }
        }
        return null;
    }

    /** The page toolbars follow the current page: only the shown one is told it is visible. */
    public void updateToolBarVisibility() {
        if (adapter != null) {
            // Refreshing rebuilds every page, and setPrimaryItem then marks only the current one
            // visible.
            adapter.refresh();
        }
    }

    public void destroy() {
        clearAdapter();
        if (pager != null && pager.getParent() instanceof ViewGroup) {
            ((ViewGroup) pager.getParent()).removeView(pager);
        }
        // Dropping the reference lets the next show build and attach a new pager.
        pager = null;
    }
}
