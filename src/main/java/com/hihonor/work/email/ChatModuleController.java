/*
 * Adds a chat view to the email module controller: conversations aggregated by contact open in a
 * ConversationChatFragment placed in the right-hand container. The class holds the current chat
 * conversation, the chat fragment and an observable for chat-list observers. Most overrides take
 * the chat path when isChatModeEnabled() holds and modeState is in chat list or chat conversation
 * mode, and fall back to the superclass otherwise. When conversations are removed,
 * handleNextConversation uses chooseNextConversation to decide what to show next, reading either
 * the chat cursor or the conversation list cursor. Many displays are posted to the handler instead
 * of being run inline.
 */
package com.hihonor.work.email;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.content.ObjectCursor;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.ui.ActionableToastBar;
import com.android.mail.ui.ConversationPositionTracker;
import com.android.mail.ui.ConversationSelectionSet;
import com.android.mail.ui.ViewMode;
import com.android.mail.utils.PermissionUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.conversation.ConversationChatCursor;
import com.hihonor.mail.conversation.ConversationChatFragment;
import com.hihonor.work.activity.AllInOneActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;

public class ChatModuleController extends EmailModuleController {
    /**
     * 当前聊天会话
     */
    private Conversation chatConversation;
    /**
     * Holds the observers added through registerChatListObserver. notifyChatListChanged notifies
     * all of them at once.
     */
    private DataSetObservable chatListObservable = new DataSetObservable();
    /**
     * Last seen value of the chat-mode preference. processChatModeChange compares against it to
     * detect a toggle, and onChatRestoreState resyncs it so that a restore is not mistaken for a
     * toggle.
     */
    private boolean chatMode = false;
    /**
     * 显示二级界面的fragment
     */
    private ConversationChatFragment chatFragment;

    public ChatModuleController(EmailModule emailModule) {
        super(emailModule);
    }

    /**
     * Removes draft conversations from the given collection in place; a null collection is
     * ignored. The collection must support Iterator.remove, so a caller's read-only collection
     * would make this throw UnsupportedOperationException.
     */
    private void removeNonChatConversations(Collection<Conversation> conversations) {
        if (conversations == null) {
            return;
        }

        Iterator<Conversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = iterator.next();
            if (conversation.isDraft()) {
                iterator.remove();
            }
        }
    }

    /**
     * Empty when no chat fragment is active under the chat tag, or when that fragment has no
     * selection set.
     */
    private Optional<ConversationSelectionSet> getChatSelectionSet() {
        Optional<ConversationChatFragment> chatFragment = findChatFragment();
        return chatFragment.isPresent() ? Optional.ofNullable(chatFragment.get().getSelectionSet()) : Optional.empty();
    }

    /**
     * Reads the cursor from the held chatFragment field, not from the fragment found by tag. If
     * either the field or its cursor is missing, it logs a warning and returns null, so callers
     * must null-check the result.
     */
    private ConversationCursor getChatCursor() {
        /**
         * 原聊天界面数据游标
         */
        ConversationCursor cursor = chatFragment != null ? chatFragment.getChatCursor() : null;
        if (cursor == null) {
            LogUtils.w("ChatModuleController", "chat cursor is null");
            return cursor;
        }

        return cursor;
    }

    /**
     * Matches only a fragment that has the chat tag, passes isFragmentActive and is a
     * ConversationChatFragment. showChatFragment commits its fragment under this same tag.
     */
    private Optional<ConversationChatFragment> findChatFragment() {
        String str = "tag-conversation-chat-fragment";
        /**
         * 通过tag标签查找fragment
         */
        Fragment findFragmentByTag = fragmentManager.findFragmentByTag(str);

        // Any other fragment under this tag, or an inactive one, is treated as absent.
        if (findFragmentByTag != null && EmailModuleController.isFragmentActive(findFragmentByTag) && findFragmentByTag instanceof ConversationChatFragment) {
            return Optional.of((ConversationChatFragment) findFragmentByTag);
        }
        return Optional.empty();
    }

    /**
     * The cursor is the chat cursor for an aggregated conversation and the list cursor otherwise.
     * If that cursor is not a chat cursor, or it has more rows than are being removed, the
     * caller's target is used, or the normal auto-advance selection when there is no target.
     * Otherwise every chat row is going, so the next chat is chosen instead. Example: a chat
     * cursor of 3 rows with 2 removed gives 3 > 2, so normal selection runs; with 3 removed, it
     * moves to the next chat.
     */
    private Conversation chooseNextConversation(Collection<Conversation> conversations,
        Conversation conversation, Conversation target) {
        ConversationCursor cursor = getCursorForConversation(conversation);
        /**
         * 当聊天游标中的会话全部在待处理集合中时，取下一个聊天对象
         */
        if (!(cursor instanceof ConversationChatCursor)
            || cursor.getCount() > conversations.size()) {
            return target == null
                ? selectNextConversation(conversations, conversation, Preferences.getInstance(context).getAutoAdvance())
                : target;
        }
        return getNextChatConversation(conversation);
    }

    /**
     * Works on a non-aggregated copy and treats it as the only removed item, so
     * selectNextConversation picks its neighbour. If that gives nothing, it scans the conversation
     * list for a row with a different chat id. May return null.
     */
    private Conversation getNextChatConversation(Conversation conversation) {
        Conversation unAggregatedConversation = conversation.copyWithAggregated(false);
        HashSet<Conversation> hashSet = new HashSet<>();
        hashSet.add(unAggregatedConversation);
        /**
         * 选择下一个聊天对象
         */
        Conversation target =
            selectNextConversation(hashSet, unAggregatedConversation, Preferences.getInstance(context).getAutoAdvance());
        if (target != null) {
            return target;
        }
        /**
         * 找到下一个会话对象
         */
        Optional<Conversation> nextConversation =
            findNextInConversationList(unAggregatedConversation);
        return nextConversation.isPresent() ? nextConversation.get() : target;
    }

    /**
     * Walks the conversation list cursor from the list fragment's checked position until it
     * reaches a row whose chat id differs from the given conversation's. It returns empty when the
     * list fragment or cursor is missing, when the list has at most one row, or when the walk runs
     * off the cursor. The shared cursor is left on the last row tried.
     */
    private Optional<Conversation> findNextInConversationList(Conversation conversation) {
        ConversationCursor cursor = getConversationCursor();
        /**
         * 获取展示所有会话的fragment
         */
        EmailConversationListFragment conversationListFragment = getConversationListFragment();
        /**
         * 会话列表不可用或会话数量不大于1时直接返回
         */
        if (conversationListFragment == null || cursor == null || cursor.getCount() <= 1) {
            LogUtils.i("ChatModuleController",
                "getNextConversationInConversationListCursor " + (cursor == null));
            return Optional.empty();
        }
        LogUtils.i("ChatModuleController", "conversation list is not empty");
        /**
         * 选中当前展示conversation的位置
         */
        int selectedPosition = conversationListFragment.getCheckedItemPosition2();
        // Direction flag: false walks toward higher positions, true walks backward.
        boolean z = false;
        // At or past the last row there is nothing below, so the walk starts from the last row and
        // goes up. Example: 5 rows with position 4 checked tries 3, 2, 1, 0; with position 1
        // checked it tries 2, 3, 4.
        if (selectedPosition >= cursor.getCount() - 1) {
            /**
             * 已到列表末尾时从最后一个位置向前查找
             */
            selectedPosition = cursor.getCount() - 1;
            z = true;
        }
        // found starts equal to the given conversation, so the loop body runs at least once. The
        // loop then skips every row that shares the chat id, including a null id.
        Conversation found = conversation;
        while (TextUtils.equals(conversation.getChatId(), found.getChatId())) {
            /**
             * 计算下一个会话位置
             */
            int nextPosition = stepPosition(selectedPosition, z);
            /**
             * 移动到下一个聊天
             */
            if (!cursor.moveToPosition(nextPosition)) {
                // moveToPosition fails at -1 or at the row count, which ends the walk without a
                // result.
                return Optional.empty();
            }
            selectedPosition = nextPosition;
            /**
             * 获取下一个会话对象
             */
            found = cursor.getConversation();
        }
        return Optional.of(found);
    }

    private int stepPosition(int index, boolean reverse) {
        return reverse ? index - 1 : index + 1;
    }

    /**
     * In conversation mode, reopens the chat fragment and pager on the first row of the
     * conversation list, or on null if that cursor is missing, closed or empty. Outside
     * conversation mode, it clears state and hides the list.
     */
    private void handleEmptyChatList() {
        LogUtils.i("ChatModuleController", "handleEmptyChatList");
        if (isConversationMode()) {
            Conversation found = null;
            ConversationCursor cursor = getConversationCursor();
            if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(0)) {
                found = cursor.getConversation();
            }
            showChatFragment(found);
            showConversationPager(found, true);
        } else {
            clearConversationState();
            setConversationListVisible(false);
        }
    }

    /**
     * Does nothing unless modeState.isChatConversationMode() holds.
     */
    private void refreshChatConversation() {
        // Read before the mode check, but only used once chat conversation mode is confirmed.
        boolean z = isConversationMode();
        if (!modeState.isChatConversationMode()) {
            return;
        }
        if (z) {
            // With no held chat conversation, null is posted, which reaches showChatFragment(null)
            // through showConversationDetail and clears state.
            Conversation currentChatConversation = chatConversation;
            if (currentChatConversation == null) {
                postShowConversation(null);
                return;
            }
            // Selection is cleared before the next chat is posted, so the deferred show starts
            // with no stale selection.
            Conversation found = getNextChatConversation(currentChatConversation);
            clearConversationSelection(false);
            postShowConversation(found);
            return;
        }
        clearConversationState();
        returnToConversationList();
    }

    /**
     * Creates a new chat fragment for the conversation and swaps it into the right container under
     * the chat tag. The previous fragment's cursor is handed to the new one as a pending cursor.
     */
    private void showChatFragment(Conversation conversation) {
        ConversationChatFragment conversationChatFragment = chatFragment;
        // A held fragment whose chat list is empty is dropped first, so its cursor is not passed
        // to the new fragment below.
        if (conversationChatFragment != null && conversationChatFragment.isChatListEmpty()) {
            chatFragment = null;
        }
        setChatConversation(conversation);
        // Chat list mode is entered before the fragment transaction, so callbacks from the new
        // fragment see the chat list mode.
        modeState.enterChatListMode();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        bundle.putParcelable("folder", folder);
        // The conversation is stored under "aggregation_conversation", not "conversation", and may
        // be null.
        bundle.putParcelable("aggregation_conversation", conversation);
        ConversationChatFragment newFragment = ConversationChatFragment.newInstance(bundle);
        ConversationChatFragment conversationChatFragment2 = chatFragment;
        if (conversationChatFragment2 != null) {
            newFragment.setPendingCursor(conversationChatFragment2.getChatCursor());
        }
        chatFragment = newFragment;
        if ((activity instanceof AllInOneActivity)) {
            ((AllInOneActivity) activity).switchToRightContainer();
        }
        replaceRightFragment(chatFragment, 4097, "tag-conversation-chat-fragment", 655362);
        // A null conversation still installs the fragment, but the detail state is cleared and the
        // list hidden.
        if (conversation == null) {
            clearConversationState();
            setConversationListVisible(false);
        }
    }

    /**
     * Requires both an active fragment under the chat tag and that it is currently visible.
     */
    private boolean isChatFragmentActive() {
        Optional<ConversationChatFragment> chatFragment = findChatFragment();
        if (chatFragment.isPresent()) {
            ConversationChatFragment conversationChatFragment = chatFragment.get();
            return conversationChatFragment != null && conversationChatFragment.isVisible();
        }
        return false;
    }

    private boolean isConversationAggregated(Conversation conversation) {
        return conversation != null && conversation.isAggregatedByContact();
    }

    private boolean isChatModeBrowsing() {
        // Mode value 7 is compared as given; chat mode and conversation mode must also hold.
        return isChatModeEnabled() && isConversationMode() && modeState.getMode() == 7;
    }

    private void resetChatNavigation() {
        clearConversationSelection(false);
    }

    /**
     * Reached through a handler post in onFolderCursorLoaded, so the superclass folder handling
     * runs after the current message.
     */
    private void onChatFolderCursorLoaded(ObjectCursor<Folder> objectCursor) {
        super.onFolderCursorLoaded(objectCursor);
    }

    /**
     * The lambda in postShowConversation calls this so the deferred show goes through the
     * showConversationDetail override and its chat routing.
     */
    private void showConversationDeferred(Conversation conversation) {
        showConversationDetail(conversation);
    }

    private void refreshChatFragment() {
        Optional<ConversationChatFragment> chatFragment = findChatFragment();
        if (chatFragment.isPresent()) {
            chatFragment.get().onDataSetChanged();
        }
    }

    /**
     * Clears the back stack and replaces the right container with the fragment, adding a
     * "right_container" back-stack entry.
     */
    private void replaceRightFragment(Fragment fragment, int i, String str, int i2) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        try {
            // The clear is skipped once state is saved, because popBackStackImmediate throws after
            // onSaveInstanceState. With a null name and flag 1 (POP_BACK_STACK_INCLUSIVE), it pops
            // every entry.
            if (!fragmentManager.isStateSaved()) {
                fragmentManager.popBackStackImmediate(null, 1);
            }
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            beginTransaction.setTransition(i);
            beginTransaction.replace(i2, fragment, str);
            beginTransaction.addToBackStack("right_container");
            // Committing allows state loss, and executePendingTransactions makes the fragment
            // available right away to tag lookups. An IllegalStateException is logged, not
            // rethrown.
            beginTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            LogUtils.e("ChatModuleController",
                    "replaceFragment->FragmentManager executePendingTransactions IllegalStateException");
        }

        LogUtils.i("ChatModuleController", "replaceRightFragmentClearStack, setSelectedRightContainer");
        // Runs even when the transaction failed.
        setSelectedRightContainer();
    }

    /**
     * Points the position tracker at the current chat conversation for the first item's
     * aggregation flag. If there is none, the tracker is marked for reload; if the collection has
     * no first item, nothing happens.
     */
    private void updateChatPositionTracker(Collection<Conversation> list) {
        Optional<Conversation> firstConversation = findFirstConversation(list);
        if (firstConversation.isPresent()) {
            Conversation conversation = firstConversation.get();
            Conversation currentChatConversation = getCurrentChatConversation(conversation.isAggregatedByContact());
            if (currentChatConversation != null) {
                positionTracker.setCurrentConversation(currentChatConversation);
            } else {
                positionTracker.markNeedsReload();
            }
        }
    }

    /**
     * Sets HnUtils' default signatures from four string resources, and only when none are set.
     * Existing signatures are kept.
     */
    private void initDefaultSignatures() {
        if (HnUtils.getDefaultSignatures() == null || HnUtils.getDefaultSignatures().size() == 0) {
            ArrayList<String> arrayList = new ArrayList<>();
            String string = activity.getString(com.hihonor.email.R.string.honor_default_email_signature_phone);
            String string2 = activity.getString(com.hihonor.email.R.string.honor_default_email_signature_tablet);
            String string3 = activity.getString(com.hihonor.email.R.string.honor_default_email_signature_honor_iphone);
            String string4 = activity.getString(com.hihonor.email.R.string.honor_default_email_signature_honor_tablet);
            arrayList.add(string);
            arrayList.add(string2);
            arrayList.add(string3);
            arrayList.add(string4);
            HnUtils.setDefaultSignatures(arrayList);
        }
    }

    /**
     * Deferred to the handler so that it runs after the current removal or navigation step
     * finishes; null is allowed.
     */
    private void postShowConversation(Conversation conversation) {
        handler.post(() -> showConversationDeferred(conversation));
    }

    /**
     * Picks and shows what follows the removed conversations while in chat conversation mode.
     * Every path returns false.
     */
    private boolean showNextConversationInChatMode(Collection<Conversation> collection,
        boolean z) {
        Optional<Conversation> firstConversation = findFirstConversation(collection);
        if (!firstConversation.isPresent()) {
            return false;
        }
        Conversation conversation = firstConversation.get();
        LogUtils.d("ChatModuleController", "showNextConversationInChatConversationMode " + conversation);
        // The aggregation flag is inverted on purpose. An aggregated removal asks for the held
        // chat conversation, and a plain removal asks the superclass for its current conversation.
        Conversation currentChatConversation = getCurrentChatConversation(!conversation.isAggregatedByContact());
        // When a whole chat is removed, the next conversation in the collection after the current
        // one becomes the base. If there is none, nothing is shown.
        if (currentChatConversation != null && conversation.isAggregatedByContact()) {
            Optional<Conversation> findNextConversation =
                findNextConversation(collection, currentChatConversation, true);
            if (!findNextConversation.isPresent()) {
                return false;
            }
            currentChatConversation = findNextConversation.get();
        }
        if (currentChatConversation == null) {
            LogUtils.w("ChatModuleController", "can not find current conversation");
        } else {
            conversation = currentChatConversation;
        }
        Conversation chooseNextConversation =
            chooseNextConversation(collection, conversation, null);
        /**
         * 选中下一个会话展示
         */
        if (chooseNextConversation != null && chooseNextConversation.isAggregatedByContact()) {
            showConversationNow(z, chooseNextConversation);
        } else if (isConversationMode()) {
            Conversation conversation2 = chooseNextConversation;
            // When no choice was found and the base is a plain conversation, the list is scanned
            // for the next row with a different chat id. If that also fails, null is posted.
            if (chooseNextConversation == null && !conversation.isAggregatedByContact()) {
                Optional<Conversation> findNextInConversationList =
                    findNextInConversationList(conversation);
                if (findNextInConversationList.isPresent()) {
                    conversation2 = findNextInConversationList.get();
                }
            }
            postShowConversation(conversation2);
        } else {
            clearConversationState();
            returnToConversationList();
        }
        return false;
    }

    /**
     * Handles removals while in chat list mode and returns true only when a next chat conversation
     * was found and stored.
     */
    private boolean showNextChatConversation(Collection<Conversation> conversations,
        Conversation conversation) {
        if (isConversationMode()) {
            // If the held chat conversation is not among the removed ones, nothing advances. It is
            // passed back to setChatConversation, which does nothing for an aggregated
            // conversation with the same id.
            Optional<Conversation> findConversationIn =
                findConversationIn(conversations, chatConversation);
            if (!findConversationIn.isPresent()) {
                LogUtils.i("ChatModuleController",
                    "current conversation is not in target, should not show next");
                setChatConversation(chatConversation);
                return false;
            }

            Conversation chooseNextConversation =
                chooseNextConversation(conversations, findConversationIn.get(), conversation);
            // Without a next conversation, any chat selection is exited and null is posted, which
            // leads back through showChatFragment(null).
            if (chooseNextConversation == null) {
                LogUtils.i("ChatModuleController",
                    "could not get next conversation, back to conversation list");
                if (isChatFragmentActive()) {
                    ConversationChatFragment conversationChatFragment = chatFragment;
                    if (conversationChatFragment != null) {
                        conversationChatFragment.getChatController().getSelectionHandler().exitSelection();
                    }
                }
                postShowConversation(null);
                return false;
            }
            setChatConversation(chooseNextConversation);
            // An aggregated choice needs no post here, because setChatConversation already opened
            // the pager when its id changed.
            if (!chooseNextConversation.isAggregatedByContact()) {
                postShowConversation(chooseNextConversation);
            }
            return true;
        } else {
            ConversationCursor chatCursor = getChatCursor();
            // Outside conversation mode, the view returns to the list only when the removal covers
            // at least as many items as the chat cursor holds.
            if (chatCursor != null && chatCursor.getCount() <= conversations.size()) {
                clearConversationState();
                returnToConversationList();
            }
        }
        return false;
    }

    @Override
    protected void processChatModeChange() {
        if (chatMode == Preferences.getInstance(context).isConversationChatMode()) {
            return;
        }
        chatMode = Preferences.getInstance(context).isConversationChatMode();
        LogUtils.i("ChatModuleController", "perhapsProcessChatModeChange isChatMode ? " + chatMode);
        clearConversationSelection(false);
        // Flag 1 with a null name pops the whole back stack, so no chat or detail fragment
        // survives the mode switch.
        activity.getFragmentManager().popBackStackImmediate(null, 1);
        this.secureConversationFragment = null;
        clearConversationState();
        resetModuleState();
        refreshModuleLayout(false);

        if (Preferences.getInstance(context).isConversationChatMode()) {
            // Contacts access is requested only when switching chat mode on.
            PermissionUtils.requestPermissions(activity, new String[]{"android.permission.READ_CONTACTS"});
        }
    }

    /**
     * With chat mode on, modeState.enterChatConversationMode() replaces the normal display whenever isChatListMode(), fromIntent or
     * aggregation holds.
     */
    @Override
    protected void showConversation(Conversation conversation) {
        int mode = modeState.getMode();
        LogUtils.i("ChatModuleController", "showConversation mIsFromIntentToOpenConversation:%s, mode:%s", Boolean.valueOf(fromIntent), Integer.valueOf(mode));
        // In the chat branch the superclass is not called and the conversation argument is not
        // used; only the mode changes.
        if (!isChatModeEnabled() || (!modeState.isChatListMode()
            && !fromIntent
            && !isConversationAggregated(conversation))) {
            super.showConversation(conversation);
        } else {
            modeState.enterChatConversationMode();
        }
    }

    @Override
    public void unregisterChatListObserver(DataSetObserver observer) {
        if (observer != null) {
            try {
                this.chatListObservable.unregisterObserver(observer);
            } catch (IllegalArgumentException e) {
                LogUtils.e("ChatModuleController", e.toString());
            } catch (IllegalStateException e2) {
                LogUtils.e("ChatModuleController",
                    "unregisterChatListObserver called by %s which hasn't been registered",
                    observer.getClass().getSimpleName());
            }
        } else {
            LogUtils.w("ChatModuleController", "unregisterChatListObserver -> Invalid param or not chat");
        }
    }

    @Override
    protected boolean handleBackNavigation() {
        boolean z = true;
        if (modeState.isChatListMode()) {
            if (isConversationMode()) {
                z = false;
            } else {
                clearConversationState();
                modeState.enterConversationListMode();
                returnToConversationList();
                // The chat fragment is told its data changed after returning to the list, so it
                // redraws for the list-mode state.
                refreshChatFragment();
            }
        } else if (modeState.isChatConversationMode()) {
            if (secureConversationFragment != null) {
                secureConversationFragment.removeDataChangeListener();
            }
            modeState.enterChatListMode();
            int integer =
                activity.getResources().getInteger(com.hihonor.email.R.integer.fragment_animation_duration);
            // Selection is cleared only after the fragment animation duration, so it is not reset
            // mid-transition.
            handler.postDelayed(() -> resetChatNavigation(), integer);
            fragmentManager.popBackStack();
            // If no fragment is found under the chat tag, the chat fragment is rebuilt for the
            // held chat conversation. Nothing is rebuilt when none is held.
            if (fragmentManager.findFragmentByTag("tag-conversation-chat-fragment") == null) {
                Conversation currentChatConversation = chatConversation;
                if (currentChatConversation != null) {
                    showChatFragment(currentChatConversation);
                }
            }
            if (toastBar != null) {
                toastBar.hide(false, false);
            }
        } else {
            z = super.handleBackNavigation();
        }
        return z;
    }

    @Override
    protected void onResumeChatFragment() {
        super.onResumeChatFragment();
        if (modeState.isChatConversationMode()) {
            Optional<ConversationChatFragment> chatFragment = findChatFragment();
            if (chatFragment.isPresent()) {
                chatFragment.get().onRefreshRequired();
            }
        }
    }

    @Override
    protected void openConversation(Conversation conversation) {
        if (isChatModeEnabled()) {
            showChatFragment(conversation);
        } else {
            super.openConversation(conversation);
        }
    }

    @Override
    public void registerChatListObserver(DataSetObserver observer) {
        if (observer != null && isChatModeEnabled()) {
            try {
                this.chatListObservable.registerObserver(observer);
            } catch (IllegalArgumentException e) {
                LogUtils.e("ChatModuleController", e.toString());
            } catch (IllegalStateException e2) {
                LogUtils.e("ChatModuleController",
                    "registerChatListObserver called by %s which hasn't been registered",
                    observer.getClass().getSimpleName());
            }
        } else {
            LogUtils.w("ChatModuleController",
                "registerChatListObserver -> Invalid param or not chat");
        }
    }

    @Override
    public void onChatConversationChanged() {
        if (modeState.isChatListMode()) {
            ConversationChatFragment conversationChatFragment = chatFragment;
            if (conversationChatFragment != null && conversationChatFragment.isChatListEmpty()) {
                handleEmptyChatList();
            }
        }
    }

    @Override
    protected void onFolderCursorLoaded(ObjectCursor<Folder> objectCursor) {
        // Deferred through the handler; see onChatFolderCursorLoaded.
        handler.post(() -> onChatFolderCursorLoaded(objectCursor));
    }

    @Override
    protected void handleChatNavigation() {
        if (isChatModeBrowsing()) {
            modeState.enterChatListMode();
        } else {
            super.handleChatNavigation();
        }
    }

    @Override
    protected void handleChatListRefresh() {
        if (isChatModeEnabled()) {
            refreshChatConversation();
        } else {
            super.handleChatListRefresh();
        }
    }

    @Override
    public void onContainerFragmentRemoved(
        EmailSecureConversationViewContainerFragment emailSecureConversationViewContainerFragment) {
        if (emailSecureConversationViewContainerFragment.equals(secureConversationFragment)) {
            secureConversationFragment = null;
        }
    }

    @Override
    public ConversationCursor getCursorForConversation(Conversation conversation) {
        return (conversation == null || !conversation.isAggregatedByContact()) ? getConversationCursor() : getChatCursor();
    }


    @Override
    public boolean handleNextConversation(Collection<Conversation> conversations,
        Runnable runnable, Conversation conversation, boolean z) {
        if (modeState.isChatListMode()) {
            return showNextChatConversation(conversations, conversation);
        }
        if (modeState.isChatConversationMode()) {
            return showNextConversationInChatMode(conversations, z);
        }
        return super.handleNextConversation(conversations, runnable, conversation, z);
    }

    @Override
    protected void showConversationDetail(Conversation conversation) {
        // The chat fragment handles display only when chat mode is enabled and either chat list or
        // chat conversation mode holds.
        if (!isChatModeEnabled() || (!modeState.isChatConversationMode() && !modeState.isChatListMode())) {
            super.showConversationDetail(conversation);
        } else {
            showChatFragment(conversation);
        }
    }

    @Override
    public void onConversationsRemoved(Collection<Conversation> list, boolean z, boolean z2,
        boolean z3, boolean z4) {
        if ((modeState.isChatListMode() || modeState.isChatConversationMode()) && !z) {
            Optional<ConversationChatFragment> chatFragment = findChatFragment();
            if (chatFragment.isPresent()) {
                chatFragment.get().removeConversations(list);
            }
        }
        if (isChatModeEnabled()) {
            removeNonChatConversations(list);
        }
        super.onConversationsRemoved(list, z, z2, z3, z4);
        // After the superclass updates, a visible chat fragment recalculates its conversation
        // mask.
        if (isChatFragmentActive()) {
            Optional<ConversationChatFragment> chatFragment2 = findChatFragment();
            if (chatFragment2.isPresent()) {
                chatFragment2.get().addOrRemoveConversationMaskIfNeeded();
            }
        }
    }

    @Override
    public void onViewModeChanged(int i) {
        super.onViewModeChanged(i);
        // Entering chat conversation mode rechecks for an empty chat list.
        if (ViewMode.isChatConversationMode(i)) {
            onChatConversationChanged();
        }
    }

    @Override
    public void onChatCleanup() {
        super.onChatCleanup();
        // After the superclass cleanup, the active chat fragment's state is cleared, but only in
        // chat list mode.
        if (modeState.isChatListMode()) {
            Optional<ConversationChatFragment> chatFragment = findChatFragment();
            if (chatFragment.isPresent()) {
                chatFragment.get().clearChatState();
            }
        }
    }

    @Override
    protected void handleIntentConversation(Intent intent) {
        Conversation parcelableExtra = (Conversation) intent.getParcelableExtra("conversationUri");
        boolean isConversationChatMode =
            Preferences.getInstance(context).isConversationChatMode();
        // Takes over only for a non-draft conversation extra arriving in mode 0 with the chat-mode
        // preference on. The folder check in isChatModeEnabled is not applied here.
        if (parcelableExtra == null || modeState.getMode() != 0 || !isConversationChatMode || parcelableExtra.isDraft()) {
            super.handleIntentConversation(intent);
        } else {
            // The fromIntent flag makes a later showConversation enter chat conversation mode.
            // setChatConversation may open the pager at once for an aggregated conversation.
            fromIntent = true;
            setChatConversation(parcelableExtra);
        }
    }

    @Override
    public void notifyChatListChanged() {
        chatListObservable.notifyChanged();
    }

    /**
     * Chat mode requires a context, the chat mode preference set, and a non-null folder that
     * supports chat mode.
     */
    @Override
    public boolean isChatModeEnabled() {
        return context != null && Preferences.getInstance(context).isConversationChatMode()
                && folder != null && folder.supportsChatMode();
    }

    @Override
    public boolean onBackPressedClearSelection() {
        Optional<ConversationSelectionSet> chatSelectionSet = getChatSelectionSet();
        if (chatSelectionSet.isPresent() && chatSelectionSet.get().isActive()) {
            chatSelectionSet.get().clear();
            return true;
        }
        return super.onBackPressedClearSelection();
    }

    @Override
    public void onChatConfigurationChanged(Configuration configuration) {
        super.onChatConfigurationChanged(configuration);
        // The mask is updated only when the chat fragment is visible and conversation mode holds.
        if (isChatFragmentActive() && isConversationMode()) {
            Optional<ConversationChatFragment> chatFragment = findChatFragment();
            if (chatFragment.isPresent()) {
                chatFragment.get().addOrRemoveConversationMaskIfNeeded();
            }
        }
    }

    @Override
    public EmailConversationListFragment getConversationListFragment() {
        // In chat mode the list fragment is looked up by the "tag-conversation-list" tag.
        return isChatModeEnabled() ? findListFragment("tag-conversation-list") : super.getConversationListFragment();
    }

    @Override
    public boolean onChatRestoreState(Bundle bundle) {
        super.onChatRestoreState(bundle);
        initDefaultSignatures();
        chatMode = Preferences.getInstance(context).isConversationChatMode();
        Fragment findFragmentByTag = fragmentManager.findFragmentByTag("tag-conversation-chat-fragment");
        if (findFragmentByTag instanceof ConversationChatFragment) {
            chatFragment = (ConversationChatFragment) findFragmentByTag;
        }
        return false;
    }

    @Override
    public void onSelectionChanged(ConversationSelectionSet conversationSelectionSet) {
        super.onSelectionChanged(conversationSelectionSet);
        if (modeState.isChatListMode()) {
            Optional<ConversationChatFragment> chatFragment = findChatFragment();
            if (chatFragment.isPresent()) {
                chatFragment.get().addOrRemoveConversationMaskIfNeeded();
            }
        }
    }

    @Override
    protected void refreshChatSelection() {
        if (isChatFragmentActive()) {
            Optional<ConversationChatFragment> chatFragment = findChatFragment();
            if (chatFragment.isPresent()) {
                chatFragment.get().addOrRemoveConversationMaskIfNeeded();
                return;
            }
            return;
        }
        super.refreshChatSelection();
    }

    @Override
    public void onBackPressedChat() {
        // In chat conversation mode, back goes through handleBackNavigation, and its result is
        // discarded.
        if (modeState.isChatConversationMode()) {
            handleBackNavigation();
        } else {
            super.onBackPressedChat();
        }
    }

    @Override
    public void setChatConversation(Conversation conversation) {
        if (conversation == null || !conversation.isAggregatedByContact()) {
            chatConversation = conversation;
        } else if (chatConversation == null
            || chatConversation.id != conversation.id) {
            /**
             * 选中该聊天
             */
            chatConversation = conversation.copyWithAggregated(false);
            /**
             * 展示聊天对象
             */
            showConversationPager(chatConversation, true);
        }
    }

    @Override
    public Conversation getCurrentChatConversation(boolean conversation) {
        if (conversation || !isChatModeEnabled()) {
            return super.getCurrentChatConversation(conversation);
        }
        Conversation conversation2 = chatConversation;
        return (conversation2 == null || !conversation2.isAggregatedByContact()) ? conversation2 : conversation2.copyWithAggregated(false);
    }

    @Override
    protected Conversation selectNextConversation(
        Collection<Conversation> collection, Conversation conversation, int i) {
        // In chat modes the position tracker is primed before the superclass selects. It uses the
        // given conversation, or the first one in the collection when that is null.
        if ((modeState.isChatListMode() || modeState.isChatConversationMode())
            && isChatModeEnabled()) {
            if (conversation != null) {
                positionTracker.setCurrentConversation(conversation);
            } else {
                updateChatPositionTracker(collection);
            }
        }
        return super.selectNextConversation(collection, conversation, i);
    }
}
