/*
 * Shows one conversation's message in the conversation pager. newInstance stores the account and
 * conversation as arguments, and onCreate reads them back and builds the
 * SecureConversationViewController, which builds the view and takes its data through the callback
 * methods. startMessageLoader queries the conversation's message list uri off the main thread; its
 * callbacks keep the cursor in messageCursor, render its first row as currentMessage, then restart
 * the contact loader with the conversation's senders so the contact card fills in. Toolbar and
 * overflow actions go through onToolbarMenuClick: replies use currentMessage, while delete, move
 * and read use the module's controller.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.android.baseutils.LogUtils;
import com.android.mail.ContactInfoSource;
import com.android.mail.browse.ConversationAccountController;
import com.android.mail.browse.ConversationMessage;
import com.android.mail.browse.MessageCursor;
import com.android.mail.browse.MessageCursor$ConversationController;
import com.android.mail.browse.MessageHeaderView;
import com.android.mail.compose.ComposeActivity;
import com.android.mail.providers.Account;
import com.android.mail.providers.Address;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.providers.MessageInfo;
import com.android.mail.providers.UIProvider;
import com.android.mail.utils.AttachmentUtils;
import com.android.mail.utils.PermissionUtils;
import com.android.mail.utils.Utils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.work.activity.AllInOneActivity;
import com.hihonor.work.email.EmailModuleController;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shows one conversation (its message) of the conversation pager: loads the message from the
 * conversation's message list uri and hands it to a {@link SecureConversationViewController},
 * which draws the header, the body in a web view and the footer.
 */
public class SecureConversationViewFragment extends Fragment implements SecureConversationViewControllerCallbacks,
        ConversationAccountController, MessageCursor$ConversationController {
    private static final String TAG = "SecureConversationViewFragment";
    /**
     * Keys of the arguments bundle that newInstance fills and onCreate reads back.
     */
    public static final String ARG_ACCOUNT = "account";
    public static final String ARG_CONVERSATION = "conversation";
    /**
     * Loader ids in this fragment's LoaderManager; they must differ so the message and contact
     * loaders do not replace each other.
     */
    private static final int MESSAGE_LOADER = 0;
    private static final int CONTACT_LOADER = 1;
    /** Delete, as EmailModuleController.performAction names it. */
    private static final int ACTION_DELETE = 64;

    /** Whether a dialog of some conversation view is up, so that a second one is not opened. */
    private static boolean dialogShowing;

    /**
     * Bound to the main looper, so work the controller posts through getHandler runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The synchronized wrapper makes each get and put thread-safe; iterating over it still needs a
     * lock held on the map.
     */
    private final Map<String, Address> addressCache = Collections.synchronizedMap(new HashMap<>());
    private final HnSecureConversationViewFragmentEx extension = HnSecureConversationViewFragmentEx.getInstance();
    /**
     * May be null, so every use below checks it first.
     */
    private final HnCustSecureConversationViewFragment cust =
            HnCustUtils.createObj(HnCustSecureConversationViewFragment.class);
    /**
     * Its methods read viewController and currentMessage when they are called, so they see what
     * onCreate and onLoadFinished set later.
     */
    private final AbstractConversationWebViewClient webViewClient = new AbstractConversationWebViewClient() {
        /**
         * The loaded page shows and the progress goes, unless S/MIME still decrypts or verifies it, or it stays
         * encrypted.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // While showLoadingStatus returns true, the progress stays up and the web view stays
            // hidden.
            if (!extension.showLoadingStatus(getActivity(), viewController)) {
                viewController.hideProgress();
                viewController.setWebViewVisible(true);
            }
            extension.shouldHideWebView(currentMessage);
            // The page can take its inline pictures now: those already loaded are put in at once.
            viewController.setInlineImagesPending(true);
            // Runs after the pending flag is set, so images that finished before the page loaded
            // are applied now.
            viewController.updateInlineImages();
        }

        /** The message's own account, also in "All accounts", whose view account is the combined one. */
        @Override
        public Account getAccount() {
            // Null until the first message has loaded, or when no account matches the message's
            // account uri.
            return currentMessage == null ? null
                    : MailAppProvider.getAccountFromUri(currentMessage.accountUri).orElse(null);
        }
    };
    /** An attachment's download that failed (EmailServiceStub.loadAttachment) is told on the message shown. */
    private final BroadcastReceiver attachmentFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each fragment in the pager registers this receiver, so only the page on screen shows
            // the dialog.
            if (isViewVisible()) {
                AttachmentUtils.showCannotDownloadDialog(getActivity());
            }
        }
    };
    /**
     * account and conversation come from the arguments and stay null when there are none.
     */
    private Account account;
    private Conversation conversation;
    private SecureConversationViewController viewController;
    private ContactLoaderCallbacks contactLoaderCallbacks;
    /**
     * Owned by this fragment: a replaced cursor is closed in onLoadFinished and the last one in
     * onDestroy.
     */
    private MessageCursor messageCursor;
    /**
     * First row of the latest cursor; while it is null, the reply, forward and edit actions do
     * nothing.
     */
    private ConversationMessage currentMessage;
    /**
     * Set by setUserVisibleHint; it is one of the three conditions of isViewVisible.
     */
    private boolean userVisible;

    /**
     * Passes the account and conversation as arguments, which the framework restores when it
     * recreates the fragment, rather than as fields.
     */
    public static SecureConversationViewFragment newInstance(Account account, Conversation conversation) {
        SecureConversationViewFragment fragment = new SecureConversationViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACCOUNT, account);
        args.putParcelable(ARG_CONVERSATION, conversation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static, so the value is shared by every instance.
     */
    public static void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (no newInstance), account and conversation stay null; getBaseUri and
        // onToolbarMenuClick allow for this.
        Bundle args = getArguments();
        if (args != null) {
            account = args.getParcelable(ARG_ACCOUNT);
            conversation = args.getParcelable(ARG_CONVERSATION);
        }
        // Must exist before onCreateView, which delegates to it, and before the extension is given
        // it.
        viewController = new SecureConversationViewController(this);
        extension.setController(viewController);
        if (cust != null) {
            // args may be null here.
            cust.setSubject(webViewClient, args);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With a context that is not an Activity, the web view client gets no activity.
        if (context instanceof Activity) {
            webViewClient.setActivity((Activity) context);
        }
        // Built here, so getContactInfoSource returns null before the fragment is attached.
        contactLoaderCallbacks = new ContactLoaderCallbacks(context);
        // The contact card takes the senders' names from the contacts once they are looked up.
        contactLoaderCallbacks.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Fires each time the contact loader reports new contact data.
                viewController.updateContactCard();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return viewController.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewController.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop; LocalBroadcastManager
        // carries only in-process broadcasts.
        viewController.onHostStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(attachmentFailedReceiver,
                new IntentFilter("com.android.email.ATTACHMENT_DOWNLOAD_FAILED_INTENT"));
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the registration in onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(attachmentFailedReceiver);
        super.onStop();
    }

    /** A permission that the message header asked for (an invitation's answer) goes on to it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whether the permissions are granted is asked of the activity, not read from
        // grantResults; nothing happens while the controller has no header view.
        if (PermissionUtils.isAllGranted(permissions, getActivity()) && viewController.headerView != null) {
            viewController.headerView.onPermissionsGranted(requestCode);
        }
    }

    @Override
    public void onDestroyView() {
        // The controller tears down its views before the framework detaches them.
        viewController.onDestroyView();
        if (cust != null) {
            cust.cancelAlertDialog(webViewClient);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        extension.cancelTask();
        extension.onDestroy(getActivity());
        // The cursor still held at destroy is closed here; onLoaderReset only drops the reference.
        if (messageCursor != null && !messageCursor.isClosed()) {
            messageCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        extension.onActivityResult(requestCode, resultCode, data, getActivity(), conversation);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Also passed to the extension, so both see the same visibility.
        userVisible = isVisibleToUser;
        extension.setUserVisible(isVisibleToUser);
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    public boolean isLocalTrustEnabled() {
        return extension.isLocalTrust();
    }

    /** The module's controller while this fragment is shown in the mail screen, else null. */
    public EmailModuleController getEmailModuleController() {
        Activity activity = getActivity();
        // getEmailModule is checked before the chained call; in any other activity this returns
        // null, and delete, read and star then do nothing.
        if (activity instanceof AllInOneActivity && ((AllInOneActivity) activity).getEmailModule() != null) {
            return ((AllInOneActivity) activity).getEmailModule().getEmailController();
        }
        return null;
    }

    public void reloadEncryptedMessage(Activity activity, Conversation conv) {
        extension.reLoadEncryptedMessage(activity, conv);
    }

    /** Shows or hides the VIP mark by the sender's name. */
    public void updateVipView(boolean isVip) {
        ContactViewControllerForPad contactController = viewController.getContactController();
        // Null means nothing changes; setContactName receives a visibility constant, not a name.
        if (contactController != null) {
            contactController.setContactName(isVip ? View.VISIBLE : View.GONE);
        }
    }

    /** Runs the conversation action id (reply, forward, delete, move, ...) of a toolbar button or menu. */
    public void onToolbarMenuClick(int id) {
        Activity activity = getActivity();
        ConversationMessage message = currentMessage;
        EmailModuleController controller = getEmailModuleController();
        // A detached fragment (no activity), or one created without arguments, ignores every
        // action.
        if (activity == null || conversation == null) {
            return;
        }
        if (id == R.id.reply) {
            // Each compose action needs the loaded message, so a tap before onLoadFinished is
            // dropped.
            if (message != null) {
                ComposeActivity.launchReply(activity, account, message);
            }
        } else if (id == R.id.reply_all) {
            if (message != null) {
                ComposeActivity.launchReplyAll(activity, account, message);
            }
        } else if (id == R.id.reply_with_attachment) {
            if (message != null) {
                ComposeActivity.launchReplyWithAttachment(activity, account, message);
            }
        } else if (id == R.id.reply_all_with_attachment) {
            if (message != null) {
                ComposeActivity.launchReplyAllWithAttachment(activity, account, message);
            }
        } else if (id == R.id.create_event) {
            if (message != null) {
                Utils.createCalendarEvent(activity, message.subject);
            }
        } else if (id == R.id.forward) {
            if (message != null) {
                ComposeActivity.launchForward(activity, account, message);
            }
        } else if (id == R.id.edit) {
            if (message != null) {
                // A draft is reopened by its message id alone.
                ComposeActivity.launchEditDraft(activity, account, message.id);
            }
        } else if (id == R.id.delete) {
            if (controller != null) {
                // Deleting goes through the module controller with a one-item list; outside the
                // mail screen nothing happens.
                controller.performAction(ACTION_DELETE, Collections.singletonList(conversation));
            }
        } else if (id == R.id.move_to) {
            // Works without a controller too: the current folder is then passed as null, and
            // getInstance may return no dialog.
            FolderSelectionDialog dialog = FolderSelectionDialog.getInstance(activity, account, controller,
                    Collections.singletonList(conversation), true,
                    controller == null ? null : controller.getFolder(), true);
            if (dialog != null) {
                dialog.show();
            }
        } else if (id == R.id.inside_conversation_read || id == R.id.inside_conversation_unread) {
            if (controller != null) {
                // The read id marks read (true), the unread id marks unread (false), for this one
                // conversation.
                controller.markConversationsRead(Collections.singletonList(conversation),
                        id == R.id.inside_conversation_read, false);
            }
        } else if (id == R.id.check_cert) {
            extension.doCheckMenuEvent(viewController);
        } else {
            // An unknown id is only logged.
            LogUtils.w(TAG, "onToolbarMenuClick->unhandled id %d", id);
        }
    }

    /** Opens the toolbar's overflow menu of further conversation actions under anchor. */
    public void showOverflowMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, R.id.reply_with_attachment, Menu.NONE, R.string.reply_with_attachment);
        menu.add(Menu.NONE, R.id.reply_all_with_attachment, Menu.NONE, R.string.reply_all_with_attachment);
        menu.add(Menu.NONE, R.id.create_event, Menu.NONE, R.string.create_calendar_event);
        menu.add(Menu.NONE, R.id.move_to, Menu.NONE, R.string.move_to_selection_dialog_title);
        menu.add(Menu.NONE, R.id.inside_conversation_read, Menu.NONE, R.string.mark_read);
        menu.add(Menu.NONE, R.id.inside_conversation_unread, Menu.NONE, R.string.mark_unread);
        // shown by the S/MIME extension for a signed message
        menu.add(Menu.NONE, R.id.check_cert, Menu.NONE, R.string.view_certificate).setVisible(false);
        // The controller may change the items' visibility before the menu is shown.
        viewController.updateMenuItems(menu, false);
        // Every item goes to onToolbarMenuClick; returning true marks the click as handled.
        popupMenu.setOnMenuItemClickListener(item -> {
            onToolbarMenuClick(item.getItemId());
            return true;
        });
        popupMenu.show();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    @Override
    public boolean isViewVisible() {
        // A neighbouring pager page is added and not hidden, but its userVisible is false, so this
        // returns false.
        return isAdded() && !isHidden() && userVisible;
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public Uri getAccountUri() {
        return account == null ? null : account.uri;
    }

    @Override
    public Conversation getConversation() {
        return conversation;
    }

    @Override
    public MessageCursor getMessageCursor() {
        return messageCursor;
    }

    @Override
    public ConversationUpdater getConversationUpdater() {
        // The module's EmailModuleController serves as the updater; it is null outside the mail
        // screen.
        return getEmailModuleController();
    }

    @Override
    public String getBaseUri() {
        return "x-thread://" + (account == null ? 0 : account.getAccountId()) + "/"
                + (conversation == null ? 0 : conversation.id);
    }

    @Override
    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public ConversationAccountController getAccountController() {
        return this;
    }

    @Override
    public Map<String, Address> getAddressCache() {
        return addressCache;
    }

    @Override
    public ContactInfoSource getContactInfoSource() {
        // Null until onAttach has run.
        return contactLoaderCallbacks;
    }

    /** This fragment shows no view above the message. */
    @Override
    public View getConversationHeaderView() {
        return null;
    }

    @Override
    public void setupConversationHeaderView(View conversationHeaderView) {
    }

    /** The VIP mark is shown by the sender's name in the contact card, not in the header. */
    @Override
    public void setupMessageHeaderVipView(MessageHeaderView headerView) {
    }

    @Override
    public void startMessageLoader() {
        // initLoader reuses an existing MESSAGE_LOADER and gives it these new callbacks; it
        // delivers data already loaded instead of querying again.
        getLoaderManager().initLoader(MESSAGE_LOADER, null, new MessageLoaderCallbacks());
    }

    @Override
    public void setVipState(boolean hasVipMember) {
        updateVipView(hasVipMember);
    }

    @Override
    public void hideVipView() {
        updateVipView(false);
    }

    /** The star shows and flips the conversation's star. */
    @Override
    public void bindStarView(HwImageView starView) {
        if (starView == null || conversation == null) {
            return;
        }
        starView.setSelected(conversation.isStarred());
        starView.setOnClickListener(v -> {
            // The local conversation and the view flip at once; the change is written only when
            // the module controller and its cursor exist, and otherwise stays in memory.
            boolean starred = !conversation.isStarred();
            conversation.starred = starred;
            v.setSelected(starred);
            EmailModuleController controller = getEmailModuleController();
            if (controller != null && controller.getCursor() != null) {
                controller.getCursor().updateBoolean(conversation, "starred", starred);
            }
        });
    }

    /** The talk button answers the sender. */
    @Override
    public void bindTalkView(HwImageView talkView) {
        if (talkView == null) {
            return;
        }
        // The talk button runs the same path as reply, so it too does nothing before the message
        // loads.
        talkView.setOnClickListener(v -> onToolbarMenuClick(R.id.reply));
    }

    /** Loads the conversation's message list uri into a {@link MessageCursor}. */
    private static class MessageLoader extends AsyncTaskLoader<MessageCursor> {
        private final Uri uri;
        /**
         * When the provider reports a change on the cursor, this observer triggers a reload.
         */
        private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

        MessageLoader(Context context, Uri uri) {
            super(context);
            this.uri = uri;
        }

        @Override
        public MessageCursor loadInBackground() {
            // Runs on a background thread; a null result reaches onLoadFinished as null and is
            // handled there.
            Cursor cursor = getContext().getContentResolver().query(uri, UIProvider.MESSAGE_PROJECTION,
                    null, null, null);
            if (cursor == null) {
                return null;
            }
            // The count is asked for here so the cursor loads its rows on the background thread,
            // not on first access from the main thread.
            cursor.getCount();
            cursor.registerContentObserver(observer);
            return new MessageCursor(cursor);
        }

        @Override
        protected void onStartLoading() {
            // Every start queries again instead of delivering a cached cursor.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
    }

    private class MessageLoaderCallbacks implements LoaderManager.LoaderCallbacks<MessageCursor> {
        @Override
        public Loader<MessageCursor> onCreateLoader(int id, Bundle args) {
            return new MessageLoader(getActivity(), conversation.messageListUri);
        }

        @Override
        public void onLoadFinished(Loader<MessageCursor> loader, MessageCursor cursor) {
            MessageCursor old = messageCursor;
            messageCursor = cursor;
            // A missing or empty cursor ends the load: the progress hides, nothing is rendered,
            // and the replaced cursor is closed.
            if (cursor == null || !cursor.moveToFirst()) {
                LogUtils.w(TAG, "onLoadFinished->no message in the conversation");
                viewController.hideProgress();
                // The old != cursor check keeps a cursor delivered twice from being closed while
                // it is in use.
                if (old != null && old != cursor && !old.isClosed()) {
                    old.close();
                }
                return;
            }
            cursor.setConversationController(SecureConversationViewFragment.this);
            // Only the first row is shown.
            currentMessage = cursor.getCurrentMessage();
            extension.updateMessage(getActivity(), currentMessage);
            viewController.renderMessage(currentMessage);
            // A set, so a sender of several messages is looked up once.
            Set<String> senders = new HashSet<>();
            if (conversation.conversationInfo != null) {
                for (MessageInfo info : conversation.conversationInfo.messageInfos) {
                    senders.add(info.email);
                }
            }
            contactLoaderCallbacks.setSenders(senders);
            // restartLoader drops any earlier contact lookup and starts one for these senders.
            getLoaderManager().restartLoader(CONTACT_LOADER, Bundle.EMPTY, contactLoaderCallbacks);
            // The old cursor is closed only after the new one is in place.
            if (old != null && old != cursor && !old.isClosed()) {
                old.close();
            }
        }

        @Override
        public void onLoaderReset(Loader<MessageCursor> loader) {
            // A reset only drops the reference; the loader handles the cursor itself.
            messageCursor = null;
        }
    }
}
