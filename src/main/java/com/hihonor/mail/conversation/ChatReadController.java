/*
 * Tracks which received conversations stay on screen long enough to count as read. Scroll
 * callbacks through onVisibleRangeChanged and refreshRange add conversation ids to observedIds and
 * readProgress. A Timer firing every EXECUTE_INTERVAL ms runs ReadProgressTimerTask, which only
 * advances the head of observedIds, so list order decides which conversation is counted next. A
 * completed id is reported through the listener's onConversationRead, and ids leaving the visible
 * range are dropped. The cursor, RecyclerView and visible count all come from the listener, so
 * setReadChangeListener must be called before any of this does work; markConversationRead
 * separately marks one row read through EmailModuleController.
 */
package com.hihonor.mail.conversation;

import android.util.LongSparseArray;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Conversation;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.work.email.EmailModuleController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

public class ChatReadController {
    private static final String TAG = "ChatReadController";

    /**
     * 执行间隔
     */
    private static final int EXECUTE_INTERVAL = 1000;

    /**
     * 已记录的已读会话id
     */
    private volatile HashSet<Long> readIds = new HashSet<>();

    /**
     * 已添加监听的会话记录
     * key为会话id
     * value为计时器累计的次数，达到两次时通知已读
     */
    private static volatile LongSparseArray<Integer> readProgress = new LongSparseArray<>();

    /**
     * Ids added by addTargets; addListener and addListenerNotReset return early for them, so these
     * conversations are never observed.
     */
    private volatile List<Long> ignoredIds = new ArrayList<>();

    /**
     * 已添加监听的会话id的顺序记录
     */
    volatile List<Long> observedIds = new ArrayList<>();

    /**
     * Created together with timerTask in startTimer and nulled together in cancelTimer; startTimer
     * treats both being non-null as already running.
     */
    private Timer timer = null;

    private TimerTask timerTask = null;

    /**
     * 会话列表中已读变化的监听器
     */
    private ChatReadController$ReadChangeListener changeListener = null;

    private EmailModuleController emailController;

    /**
     * 上一次列表滑动监听器记录的可视范围的起始位置
     */
    private int firstPosition = -1;

    /**
     * 上一次列表滑动监听器记录的可视范围的结束位置
     */
    private int lastEndPosition;

    /**
     * Set true by refreshRange with resetAll, and whenever shouldProcessForward sees the last row
     * visible; cleared when a scroll changes the end position. While true, a refresh that reaches
     * the bottom adds listeners bottom-up.
     */
    private boolean needsReset = true;

    public ChatReadController(EmailModuleController emailController) {
        this.emailController = emailController;
    }

    /**
     * Drops both the progress entry and the ordering entry; the long argument is boxed, so
     * List.remove(Object) removes by value, not by index.
     */
    private void removeEntry(long conversationId) {
        readProgress.remove(conversationId);
        if (observedIds.contains(conversationId)) {
            observedIds.remove(conversationId);
        }
    }

    final void setProgress(long conversationId, int value) {
        readProgress.put(conversationId, value);
    }

    /**
     * Called from ReadProgressTimerTask, so the listener runs on the Timer's background thread
     * rather than on the thread that started observation.
     */
    final void notifyReadComplete(long conversationId) {
        if (changeListener != null) {
            changeListener.onConversationRead(conversationId);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so both references are cleared and
     * startTimer has to build a new pair.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Diffs the new range against the last one. If the first position moves down, e.g. 3 to 5,
     * positions 3 and 4 stop being observed; if it moves up, 5 to 3, they start. The second
     * argument is handled as the last visible position: growing from 7 to 9 starts 8 and 9, and
     * shrinking from 9 to 7 stops 8 and 9.
     */
    private void updateVisibleRange(int firstVisibleItem, final int visibleItemCount) {
        if (firstVisibleItem != firstPosition) {
            if (firstVisibleItem > firstPosition) {
                for (int i = firstPosition; i < firstVisibleItem; i++) {
                    cancelObservationAt(i);
                }
            } else {
                for (int i = firstVisibleItem; i < firstPosition; i++) {
                    markAsRead(i);
                }
            }
            firstPosition = firstVisibleItem;
        }

        if (visibleItemCount != lastEndPosition) {
            // Once cleared, a later refresh that reaches the bottom goes bottom-up only when its
            // scroll-down flag is true.
            needsReset = false;
            if (visibleItemCount > lastEndPosition) {
                for (int i = lastEndPosition + 1; i <= visibleItemCount; i++) {
                    markAsRead(i);
                }
            } else {
                for (int i = visibleItemCount + 1; i <= lastEndPosition; i++) {
                    cancelObservationAt(i);
                }
            }
            lastEndPosition = visibleItemCount;
        }
    }

    /**
     * Restarts the count at 0 even for an id already observed, which keeps its existing place in
     * observedIds.
     */
    private void addListener(final long itemId) {
        if (ignoredIds.contains(itemId)) {
            LogUtils.i(TAG, "addListener->Id %d is in cache", itemId);
            return;
        }
        LogUtils.d(TAG, "add Listener " + itemId);
        readProgress.put(itemId, 0);
        if (!observedIds.contains(itemId)) {
            observedIds.add(itemId);
        }
        startTimer();
    }

    /**
     * Conversations sent by the user are skipped. forceReset chooses addListener, which restarts
     * counting, over addListenerNotReset, which leaves ids already being counted alone.
     */
    private void addListenerAt(ConversationCursor conversationCursor, int position, boolean forceReset) {
        Optional<Conversation> parser = getConversationAt(conversationCursor, position);
        if (!parser.isPresent()) {
            LogUtils.w(TAG, "addListener->conversation is not present");
            return;
        }
        Conversation conversation = parser.get();
        if (!conversation.isSentBySelf()) {
            LogUtils.d(TAG, "reInitUnReadListener reset add Listener " + conversation.id);
            long itemId = conversation.id;
            if (forceReset) {
                addListener(itemId);
            } else {
                addListenerNotReset(itemId);
            }
        }
    }

    private void addListenerNotReset(final long itemId) {
        if (ignoredIds.contains(itemId)) {
            LogUtils.i(TAG, "addListenerNotReSet->Id %d is in cache", itemId);
            return;
        }
        // -1 means there is no readProgress entry, so only ids not yet tracked are added.
        if (getProgress(itemId) == -1) {
            readProgress.put(itemId, 0);
            if (!observedIds.contains(itemId)) {
                observedIds.add(itemId);
            }
            startTimer();
        }
    }

    /**
     * Timer.schedule throws IllegalStateException for a task that is already scheduled, so an
     * existing pair is kept rather than rescheduled.
     */
    private void startTimer() {
        if (timer != null && timerTask != null) {
            return;
        }
        cancelTimer();
        timer = new Timer();
        timerTask = new ChatReadController$ReadProgressTimerTask(this);
        scheduleTimer();
    }

    /**
     * positions is {first, last} from getVisibleRange; {-1, -1} or a reversed pair is ignored.
     */
    private void processRange(int[] positions, boolean forceReset, boolean scrollDown) {
        int firstVisiblePos = positions[0];
        int lastVisiblePos = positions[1];
        if (firstVisiblePos < 0 || lastVisiblePos < 0 || firstVisiblePos > lastVisiblePos) {
            LogUtils.w(TAG, "invalid positions %d, %d", firstVisiblePos, lastVisiblePos);
            return;
        }
        Optional<ConversationCursor> optionalCursor = getCursor();
        if (!optionalCursor.isPresent()) {
            LogUtils.w(TAG, "conversation cursor is not present");
            return;
        }
        ConversationCursor cursor = optionalCursor.get();
        // 根据方向决定正序或倒序为可见项添加监听
        if (shouldProcessForward(cursor, firstVisiblePos, lastVisiblePos, scrollDown)) {
            // Order matters because the timer only advances the head of observedIds: this loop
            // puts the top visible row first, and the reverse loop puts the bottom row first.
            for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
                addListenerAt(cursor, i, forceReset);
            }
        } else {
            for (int i = lastVisiblePos; i >= firstVisiblePos; i--) {
                addListenerAt(cursor, i, forceReset);
            }
        }
    }

    /**
     * The first call only records the range as a baseline, so nothing is observed until the range
     * moves.
     */
    private void onRangeChanged(int firstVisibleItem, int visibleItemCount) {
        if (firstPosition == -1) {
            // init first time
            firstPosition = firstVisibleItem;
            lastEndPosition = visibleItemCount;
        } else {
            updateVisibleRange(firstVisibleItem, visibleItemCount);
        }
    }

    /**
     * Empty when no listener is set or the cursor is null or closed, so callers never move a
     * closed cursor.
     */
    private Optional<ConversationCursor> getCursor() {
        if (changeListener == null) {
            return Optional.empty();
        }
        final ConversationCursor c = changeListener.getCursor();
        return (c == null || c.isClosed()) ? Optional.empty() :
                Optional.of(c);
    }

    /**
     * moveToPosition returns false for an out-of-range position, which gives an empty result
     * instead of reading a stale row.
     */
    private Optional<Conversation> getConversationAt(ConversationCursor cursor, int position) {
        return cursor.moveToPosition(position) ? Optional.of(cursor.getConversation()) : Optional.empty();
    }

    // 从列表适配器中获取指定位置的会话
    private Optional<Conversation> getConversationFromAdapter(int position) {
        // Scroll diffs read rows through the ChatListAdapter instead of the cursor; any missing
        // piece, or a position outside 0 to getItemCount()-1, gives an empty result.
        if (changeListener == null) {
            return Optional.empty();
        }
        HwRecyclerView recyclerView = changeListener.getRecyclerView();
        if (recyclerView == null) {
            return Optional.empty();
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof ChatListAdapter)) {
            return Optional.empty();
        }
        ChatListAdapter chatAdapter = (ChatListAdapter) adapter;
        int lastSmartPos = chatAdapter.getItemCount() - 1;
        if (!(position >= 0 && position <= lastSmartPos)) {
            return Optional.empty();
        }
        Conversation lastConversation = chatAdapter.conversationAt(position);
        return (lastConversation == null) ? Optional.empty() :
                Optional.of(lastConversation);
    }

    /**
     * Returns -1 for ids with no entry; readProgress is static, so its entries are shared by every
     * ChatReadController instance.
     */
    final int getProgress(long conversationId) {
        Integer progress = readProgress.get(conversationId);
        if (progress != null) {
            return progress;
        }
        return -1;
    }

    // 获取当前可见范围，无效时返回{-1, -1}
    private int[] getVisibleRange() {
        int[] visibleRange = {-1, -1};
        if (changeListener == null) {
            return visibleRange;
        }
        HwRecyclerView recyclerView = changeListener.getRecyclerView();
        if (recyclerView == null) {
            return visibleRange;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return visibleRange;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof ChatListAdapter)) {
            return visibleRange;
        }
        LogUtils.d(TAG, "reset add Listener begin");
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        // Positions are also checked against the adapter's item count, so a range past the last
        // row is rejected as {-1, -1}.
        int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
        int lastPos = linearLayoutManager.findLastVisibleItemPosition();
        if (firstPos == -1 || lastPos == -1 || lastPos >= ((ChatListAdapter) adapter).getItemCount()
                || lastPos < 0 || firstPos < 0) {
            return visibleRange;
        }
        visibleRange[0] = firstPos;
        visibleRange[1] = lastPos;
        return visibleRange;
    }

    /**
     * reachBottom holds when the last visible row is the cursor's last row, e.g. count 20 and
     * lastIdx 19. At the bottom with needsReset or scrollDown set, the range is walked bottom-up
     * and needsReset stays true. Otherwise a scroll down walks top-down only when areAllRead
     * holds, and a refresh without scrollDown always walks top-down.
     */
    private boolean shouldProcessForward(ConversationCursor cursor, int firstIdx, int lastIdx, boolean scrollDown) {
        boolean reachBottom = cursor.getCount() == lastIdx + 1;
        if (reachBottom && (needsReset || scrollDown)) {
            needsReset = true;
            return false;
        }
        return scrollDown ? areAllRead(firstIdx, lastIdx, cursor) : true;
    }

    /**
     * Counts unread rows outside special mailboxes and returns true only when that count equals
     * the listener's getVisibleCount(); e.g. rows 4 to 7 with two unread match a visible count of
     * 2. An invalid range or a missing listener returns false.
     */
    private boolean areAllRead(int firstIdx, int lastIdx, ConversationCursor cursor) {
        int count = cursor.getCount();
        if (!(firstIdx <= lastIdx && lastIdx < count && changeListener != null)) {
            return false;
        }
        int unreadCount = 0;
        for (int i = firstIdx; i <= lastIdx; i++) {
            Optional<Conversation> optional = getConversationAt(cursor, i);
            if (optional.isPresent()) {
                Conversation conversation = optional.get();
                if (!ChatUtils.isSpecialMailbox(conversation.mailboxType) && !conversation.read) {
                    unreadCount++;
                }
            }
        }
        return (unreadCount == changeListener.getVisibleCount());
    }

    /**
     * Starts observing a received conversation at an adapter position through addListener,
     * restarting its count; nothing is marked read here.
     */
    private void markAsRead(int position) {
        if (position < 0) {
            return;
        }
        Conversation conversation = null;
        Optional<Conversation> parser = getConversationFromAdapter(position);
        if (parser.isPresent()) {
            conversation = parser.get();
        }
        if (conversation == null) {
            return;
        }
        if (!conversation.isSentBySelf()) {
            LogUtils.d(TAG, "AsRead>>>>>>>>>>>>>>>>>>>" + position);
            addListener(conversation.id);
        }
    }

    /**
     * Stops observing a received conversation at an adapter position; sent ones are skipped
     * because the observation paths above never add them.
     */
    private void cancelObservationAt(int position) {
        if (position < 0) {
            return;
        }
        Conversation conversation = null;
        Optional<Conversation> parser = getConversationFromAdapter(position);
        if (parser.isPresent()) {
            conversation = parser.get();
        }
        if (conversation == null) {
            return;
        }
        if (!conversation.isSentBySelf()) {
            stopObservation(conversation.id);
        }
    }

    public void setReadChangeListener(ChatReadController$ReadChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Does not stop the timer; the next tick finds observedIds empty and calls stopTimer.
     */
    public void clearObservations() {
        readProgress.clear();
        observedIds.clear();
    }

    /**
     * Delay and period are both EXECUTE_INTERVAL, so the first tick comes one second after
     * scheduling and an id at the head completes after about two seconds.
     */
    public void scheduleTimer() {
        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, EXECUTE_INTERVAL, EXECUTE_INTERVAL);
        }
    }

    /**
     * Called on the timer thread by ReadProgressTimerTask when no ids are left, and by
     * refreshRange on a full reset.
     */
    public void stopTimer() {
        cancelTimer();
        clearObservations();
    }

    public void stopObservation(long itemId) {
        removeEntry(itemId);
    }

    /**
     * With no listener, onVisibleRangeChanged and markConversationRead return early and
     * refreshRange gets an invalid range.
     */
    public void detachListener() {
        changeListener = null;
    }

    /**
     * Ids added here stay excluded from observation; duplicates are skipped.
     */
    public void addTargets(Collection<Conversation> list) {
        if (list == null) {
            LogUtils.w(TAG, "targets is null");
            return;
        }
        for (Conversation item : list) {
            if (!ignoredIds.contains(item.id)) {
                ignoredIds.add(item.id);
            }
        }
    }

    public void recordReadConversation(Conversation conversation) {
        if (conversation != null) {
            readIds.add(conversation.id);
        }
    }

    public boolean isObserving(Long conversationId) {
        return observedIds.size() > 0 && observedIds.contains(conversationId);
    }

    /**
     * A range whose second value is below the first is ignored; equal values pass.
     */
    public void onVisibleRangeChanged(int visibleFirstPosition, int visibleItemCount) {
        // 检查监听器是否有效
        if (changeListener == null) {
            return;
        }
        if ((visibleItemCount - visibleFirstPosition) >= 0) {
            onRangeChanged(visibleFirstPosition, visibleItemCount);
        }
    }

    public boolean isRecorded(long conversationId) {
        return readIds.contains(conversationId);
    }

    /**
     * Marks the row at a cursor position read through EmailModuleController and returns true only
     * when it was unread. Position -1, a failed move, a closed or missing cursor, an
     * IllegalStateException or an already-read row all return false.
     */
    public boolean markConversationRead(int position) {
        // 检查监听器是否有效
        LogUtils.d(TAG, "AsRead>>" + position);
        if (changeListener == null) {
            return false;
        }
        ConversationCursor conversationCursor = changeListener.getCursor();
        if (conversationCursor != null && !conversationCursor.isClosed()) {
            Conversation conversation = null;
            if (position != -1) {
                try {
                    conversation = conversationCursor.moveToPosition(position) ? conversationCursor.getConversation() : null;
                } catch (IllegalStateException e) {
                    LogUtils.e(TAG, "cannot get cursor at position " + position);
                    return false;
                }
            }
            if (conversation == null) {
                return false;
            }
            if (!conversation.read) {
                // markConversationsRead takes a collection, so the single row is wrapped in a set.
                Collection<Conversation> collection = new HashSet<>();
                collection.add(conversation);
                emailController.markConversationsRead(collection, true, true);
                return true;
            }
        }
        return false;
    }

    /**
     * resetAll clears all observation and stops the timer before every visible received row is
     * re-added with a restarted count. onLoaded is passed as the scroll-down flag that
     * shouldProcessForward uses to choose the order.
     */
    public void refreshRange(boolean resetAll, boolean onLoaded) {
        if (resetAll) {
            needsReset = true;
            stopTimer();
        }
        int[] visibleRange = getVisibleRange();
        processRange(visibleRange, resetAll, onLoaded);
    }
}
