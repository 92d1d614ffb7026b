package com.android.mail.browse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.UIProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The conversations of one conversation list. The rows come from a query of the list uri (the
 * "underlying" cursor); when the provider reports a change the cursor does not swap its rows at
 * once but tells its listeners that a refresh is required. A listener then asks for the refresh
 * ({@link #requestRefresh()}, which queries again in the background) and applies it when it is
 * ready ({@link #applyRefresh()}), so the list never changes under a running animation.
 * Local changes ({@link #updateBoolean}) show at once and are written to the provider in the
 * background.
 */
public class ConversationCursor extends AbstractCursor {
    private static final String TAG = "ConversationCursor";
    /** Rows the first query of a list asks for, before the list has been shown. */
    private static final int INITIAL_CONVERSATION_LIMIT = 50;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** Told about the refresh cycle of the cursor. */
    public interface ConversationListener {
        /** The provider data changed; the listener should call {@link #requestRefresh()}. */
        void onRefreshRequired();

        /** The requested query finished; the listener should call {@link #applyRefresh()}. */
        void onRefreshReady();

        /** The rows changed (a refresh was applied or a row was updated locally). */
        void onDataSetChanged();
    }

    /**
     * The queried cursor with the conversations it holds, made once per row, and the position of
     * each conversation id.
     */
    public static class UnderlyingCursorWrapper extends CursorWrapper {
        private final Cursor cursor;
        private final Map<Integer, Conversation> conversations = new HashMap<>();
        private final Map<Long, Integer> positionById = new HashMap<>();

        public UnderlyingCursorWrapper(Cursor cursor) {
            super(cursor);
            this.cursor = cursor;
            if (cursor != null && cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex("_id");
                do {
                    if (idColumn >= 0) {
                        positionById.put(cursor.getLong(idColumn), cursor.getPosition());
                    }
                } while (cursor.moveToNext());
            }
        }

        @Override
        public int getCount() {
            return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
        }

        @Override
        public void close() {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        @Override
        public boolean isClosed() {
            return cursor == null || cursor.isClosed();
        }

        @Override
        public Bundle getExtras() {
            return cursor == null ? Bundle.EMPTY : cursor.getExtras();
        }

        Conversation getConversation(int position) {
            Conversation conversation = conversations.get(position);
            if (conversation == null && cursor != null && cursor.moveToPosition(position)) {
                conversation = new Conversation(cursor);
                conversations.put(position, conversation);
            }
            return conversation;
        }

        int getPosition(long conversationId) {
            Integer position = positionById.get(conversationId);
            return position == null ? -1 : position;
        }
    }

    protected final ContentResolver resolver;
    protected final Uri uri;
    protected final String[] projection;
    /** The name of the list (the folder name); it shows in the logs. */
    protected final String name;

    private final boolean useInitialConversationLimit;
    private final List<ConversationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ContentObserver underlyingObserver = new ContentObserver(mainHandler) {
        @Override
        public void onChange(boolean selfChange) {
            onUnderlyingChanged();
        }
    };

    private UnderlyingCursorWrapper underlying = new UnderlyingCursorWrapper(null);
    private UnderlyingCursorWrapper pendingUnderlying;
    private boolean loaded;
    private boolean refreshRequired;
    private boolean refreshing;
    private boolean closed;

    public ConversationCursor(Context context, Uri uri, boolean useInitialConversationLimit, String name) {
        this.resolver = context.getContentResolver();
        this.uri = uri;
        this.useInitialConversationLimit = useInitialConversationLimit;
        this.name = name;
        this.projection = UIProvider.CONVERSATION_PROJECTION;
    }

    /**
     * Queries the list. Until the list has been shown once ({@link #markLoaded()}) only the first
     * page is asked for.
     */
    protected UnderlyingCursorWrapper doQuery(boolean notifyParsingError) {
        Uri queryUri = uri;
        if (useInitialConversationLimit && !loaded) {
            queryUri = uri.buildUpon()
                    .appendQueryParameter("limit", String.valueOf(INITIAL_CONVERSATION_LIMIT)).build();
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(queryUri, projection, null, null, null);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "doQuery failed for " + name + ": " + e.getMessage());
        }
        if (cursor == null) {
            LogUtils.w(TAG, "doQuery returning null cursor, uri: " + uri);
        }
        return new UnderlyingCursorWrapper(cursor);
    }

    /** Runs the first query; called on the loader's background thread. */
    public void load() {
        UnderlyingCursorWrapper wrapper = doQuery(false);
        synchronized (this) {
            setUnderlying(wrapper);
        }
    }

    private void setUnderlying(UnderlyingCursorWrapper wrapper) {
        UnderlyingCursorWrapper old = underlying;
        if (old != null && !old.isClosed()) {
            old.unregisterContentObserver(underlyingObserver);
            old.close();
        }
        underlying = wrapper;
        if (!wrapper.isClosed()) {
            wrapper.registerContentObserver(underlyingObserver);
        }
        refreshRequired = false;
        mPos = -1;
    }

    private void onUnderlyingChanged() {
        if (closed || refreshRequired) {
            return;
        }
        refreshRequired = true;
        LogUtils.d(TAG, "refresh required for " + name);
        for (ConversationListener listener : new ArrayList<>(listeners)) {
            listener.onRefreshRequired();
        }
    }

    /** Marks that the list has been shown; later queries fetch every row. */
    public void markLoaded() {
        loaded = true;
    }

    public boolean isRefreshRequired() {
        return refreshRequired;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Queries again in the background; listeners hear onRefreshReady when it is done. */
    public void requestRefresh() {
        if (refreshing || closed) {
            return;
        }
        refreshing = true;
        EXECUTOR.execute(() -> {
            final UnderlyingCursorWrapper wrapper = doQuery(false);
            mainHandler.post(() -> {
                if (closed) {
                    wrapper.close();
                    return;
                }
                if (pendingUnderlying != null) {
                    pendingUnderlying.close();
                }
                pendingUnderlying = wrapper;
                refreshing = false;
                for (ConversationListener listener : new ArrayList<>(listeners)) {
                    listener.onRefreshReady();
                }
            });
        });
    }

    /** Swaps in the rows of the finished refresh. */
    public void applyRefresh() {
        if (pendingUnderlying == null) {
            return;
        }
        synchronized (this) {
            setUnderlying(pendingUnderlying);
            pendingUnderlying = null;
        }
        onDataSetChangedInternal();
    }

    private void onDataSetChangedInternal() {
        for (ConversationListener listener : new ArrayList<>(listeners)) {
            listener.onDataSetChanged();
        }
        onChange(true);
    }

    public void addListener(ConversationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConversationListener listener) {
        listeners.remove(listener);
    }

    /** The conversation at the current position, or null when the position has no row. */
    public Conversation getConversation() {
        int position = getPosition();
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return underlying.getConversation(position);
    }

    /** The position of the conversation with the id, -1 when the list does not hold it. */
    public int getConversationPosition(long conversationId) {
        return underlying.getPosition(conversationId);
    }

    public int getPositionById(long conversationId) {
        return getConversationPosition(conversationId);
    }

    /**
     * Sets a boolean column (such as "starred") of the conversation: the row shows the new value
     * at once and the provider is updated in the background.
     */
    public void updateBoolean(Conversation conversation, String column, boolean value) {
        if (conversation == null) {
            return;
        }
        if ("starred".equals(column)) {
            conversation.starred = value;
        } else if ("read".equals(column)) {
            conversation.read = value;
        } else if ("seen".equals(column)) {
            conversation.seen = value;
        }
        int position = getConversationPosition(conversation.id);
        Conversation cached = position < 0 ? null : underlying.getConversation(position);
        if (position >= 0 && !underlying.isClosed()) {
            underlying.moveToPosition(getPosition());
        }
        if (cached != null && cached != conversation) {
            cached.starred = conversation.starred;
            cached.read = conversation.read;
            cached.seen = conversation.seen;
        }
        final Uri conversationUri = conversation.uri;
        final ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        if (conversationUri != null) {
            EXECUTOR.execute(() -> resolver.update(conversationUri, values, null, null));
        }
        onDataSetChangedInternal();
    }

    @Override
    public Bundle getExtras() {
        return underlying.getExtras();
    }

    @Override
    public int getCount() {
        return underlying.getCount();
    }

    @Override
    public String[] getColumnNames() {
        return projection;
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        return underlying.isClosed() || underlying.moveToPosition(newPosition);
    }

    @Override
    public String getString(int column) {
        return underlying.getString(column);
    }

    @Override
    public short getShort(int column) {
        return underlying.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return underlying.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return underlying.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return underlying.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return underlying.getDouble(column);
    }

    @Override
    public byte[] getBlob(int column) {
        return underlying.getBlob(column);
    }

    @Override
    public int getType(int column) {
        return underlying.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return underlying.isNull(column);
    }

    @Override
    public void close() {
        closed = true;
        listeners.clear();
        synchronized (this) {
            if (!underlying.isClosed()) {
                underlying.unregisterContentObserver(underlyingObserver);
                underlying.close();
            }
            if (pendingUnderlying != null) {
                pendingUnderlying.close();
                pendingUnderlying = null;
            }
        }
        super.close();
    }

    @Override
    public String toString() {
        return "ConversationCursor{name=" + name + ", count=" + getCount() + "}";
    }
}
