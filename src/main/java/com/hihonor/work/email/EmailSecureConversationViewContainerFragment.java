/*
 * This fragment holds the secure conversation view and hands most of its work to a
 * ConversationPagerController. newInstance packs a ConversationDetailContext into the arguments,
 * and onCreate unpacks its account, folder and conversation. onCreateView finds the prompt and the
 * container views. onActivityCreated takes the EmailModuleController from the AllInOneActivity
 * host and builds the pager controller, which does not exist before then. Until that point, the
 * public pager methods only log a warning. onDestroy tears down the pager and tells the controller
 * the container is gone.
 */
package com.hihonor.work.email;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationPagerController;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.ui.SecureConversationViewFragment;
import com.hihonor.email.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.work.activity.AllInOneActivity;

/**
 * Container fragment to hold secure conversation view fragment.
 */
public class EmailSecureConversationViewContainerFragment extends Fragment {
    private static final String TAG = "EmailSecureConversationViewContainerFragment";

    private static final String EXTRA_CONVERSATION_CONTEXT = "ConversationDetailContext";

    private ConversationPagerController pagerController;

    private EmailModuleController controller;

    private ConversationDetailContext detailContext;

    private Account account;

    private Conversation conversation;

    private HwTextView promptView;

    private Folder folder;

    private FrameLayout conversationContainer;

    private Activity activity;

    /**
     * Creates a new {@link EmailSecureConversationViewContainerFragment} instance.
     */
    public static EmailSecureConversationViewContainerFragment newInstance(
            ConversationDetailContext detailContext) {
        EmailSecureConversationViewContainerFragment fragment =
                new EmailSecureConversationViewContainerFragment();

        Bundle arguments = new Bundle(1 /* capacity */);
        if (detailContext != null) {
            arguments.putBundle(EXTRA_CONVERSATION_CONTEXT, detailContext.toBundle());
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    public void cleanUpAdapter() {
        if (pagerController != null) {
            pagerController.clearAdapter();
        } else {
            LogUtils.w(TAG, "controller is null, cannot clean up adapter");
        }
    }

    public void stopListener() {
        if (pagerController != null) {
            pagerController.stopListening();
        } else {
            LogUtils.w(TAG, "controller is null, cannot stop listener");
        }
    }

    public FrameLayout getConversationContainer() {
        return conversationContainer;
    }

    public SecureConversationViewFragment getSecureConversationViewFragment() {
        // Returns null when there is no controller yet or no current conversation. The controller
        // and pagerController are assigned together in onActivityCreated, so pagerController is
        // set whenever this gets past the check.
        Conversation currentConversation =
                controller != null ? controller.getCurrentConversation() : null;
        if (currentConversation == null) {
            LogUtils.w(TAG, "currentConversation = null so return null");
            return null;
        }
        return pagerController.getCurrentConversationViewFragment(currentConversation);
    }

    public void hidePager(boolean hide) {
        if (pagerController != null) {
            pagerController.hide(hide);
        } else {
            LogUtils.w(TAG, "controller is null, cannot hide pager");
        }
    }

    public boolean isPagerShown() {
        return pagerController != null && pagerController.isConversationVisible();
    }

    public boolean isListenerActive() {
        if (pagerController != null) {
            return pagerController.isAdapterLoaded();
        } else {
            LogUtils.w(TAG, "controller is null, cannot get listener state");
        }
        return false;
    }

    public void removeDataChangeListener() {
        if (pagerController != null) {
            pagerController.cancelAdapterLoads();
        } else {
            LogUtils.w(TAG, "controller is null, cannot remove data change");
        }
    }

    public void setInitialFinished(boolean isPaused) {
        if (pagerController != null) {
            pagerController.setAdapterPaused(isPaused);
        } else {
            LogUtils.w(TAG, "controller is null, cannot set initial finished");
        }
    }

    /**
     * The arguments are stored even when the pager does not exist yet, so onActivityCreated can
     * show them later. Once a conversation is handed to the pager, the prompt is hidden.
     */
    public void showConversation(Account account, Folder folder, Conversation conversation,
            boolean showDefaultMessage, boolean displayEternalConversation) {
        this.account = account;
        this.folder = folder;
        this.conversation = conversation;
        if (pagerController != null) {
            pagerController.showConversation(account, folder, conversation, showDefaultMessage,
                    displayEternalConversation);
            setPromptVisibility(View.GONE);
        } else {
            LogUtils.w(TAG, "controller is null, cannot show conversation");
        }
    }

    public void setPromptVisibility(int visibility) {
        if (promptView != null) {
            promptView.setVisibility(visibility);
        } else {
            LogUtils.w(TAG, "Prompt view still null");
        }
    }

    public void updatePagerToolbar() {
        if (pagerController != null) {
            pagerController.updateToolBarVisibility();
        } else {
            LogUtils.w(TAG, "controller is null, cannot update toolbar");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.i(TAG, "onActivityCreated->begin");
        activity = getActivity();
        // The host must be an AllInOneActivity; any other activity makes this cast fail.
        controller = ((AllInOneActivity) activity).getEmailModule().getEmailController();
        // Uses the child fragment manager so the conversation fragments belong to this container.
        pagerController = new ConversationPagerController(activity, controller, getChildFragmentManager());
        // Only a fresh start with a conversation from the arguments or from showConversation shows
        // it here. A restored instance shows the prompt instead, and expects the controller's
        // restore path to bring the conversation back.
        if (savedInstanceState == null && conversation != null) {
            pagerController.show(account, folder, conversation, false);
        } else {
            // default prompt view is VISIBLE
            setPromptVisibility(View.VISIBLE);
        }
        LogUtils.i(TAG, "onActivityCreated->end");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate " + this);
        final Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // This runs before onActivityCreated, so the fields read here are ready for the first
        // show.
        detailContext = ConversationDetailContext.fromBundle(
                arguments.getBundle(EXTRA_CONVERSATION_CONTEXT));
        if (detailContext == null) {
            return;
        }
        account = detailContext.getAccount();
        folder = detailContext.getFolder();
        conversation = detailContext.getConversation();
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreateView->begin");
        View rootView =
                inflater.inflate(R.layout.email_secure_conversation_container, null);
        // promptView is set here, before onResume reads it.
        promptView = rootView.findViewById(R.id.conversation_pane_prompt);
        conversationContainer = rootView.findViewById(R.id.conversation_view_frag);
        LogUtils.i(TAG, "onCreateView->end");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy " + this);
        if (pagerController != null) {
            // Each step checks for null because the fragment can be destroyed before
            // onActivityCreated has run.
            pagerController.destroy();
        }
        if (controller != null) {
            controller.onContainerFragmentRemoved(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompt is visible only while no conversation is shown, because showConversation
        // hides it. Only in that state is the controller told to resume.
        if (promptView.getVisibility() == View.VISIBLE && controller != null) {
            controller.onChatResume();
        }
    }
}
