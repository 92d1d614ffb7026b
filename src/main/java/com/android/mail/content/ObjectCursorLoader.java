/*
 * Runs the query on the loader's background thread, wraps the cursor with the row factory and
 * calls preloadAll before delivering it. The content observer registered on each cursor marks the
 * loader as changed, so a started loader loads again, and a stopped one loads again on its next
 * start. The loader owns the cursor it holds: a replaced, canceled or reset cursor is closed.
 */
package com.android.mail.content;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Loads a query into an {@link ObjectCursor}, building every row's object off the main thread,
 * and reloads when the provider notifies a change on the cursor.
 */
public class ObjectCursorLoader<T> extends AsyncTaskLoader<ObjectCursor<T>> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final Uri uri;
    private final String[] projection;
    private final CursorCreator<T> factory;
    private ObjectCursor<T> objectCursor;

    public ObjectCursorLoader(Context context, Uri uri, String[] projection, CursorCreator<T> factory) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.factory = factory;
    }

    @Override
    public ObjectCursor<T> loadInBackground() {
        final Cursor inner = getContext().getContentResolver().query(uri, projection, null, null, null);
        // A null query result is delivered as null, so onStartLoading forces a new load on every
        // start.
        if (inner == null) {
            return null;
        }
        // getCount makes the cursor run its query here, off the main thread, and the result is not
        // needed.
        inner.getCount();
        inner.registerContentObserver(observer);
        final ObjectCursor<T> cursor = new ObjectCursor<>(inner, factory);
        cursor.preloadAll();
        return cursor;
    }

    @Override
    public void deliverResult(ObjectCursor<T> cursor) {
        // After a reset nobody takes results, so a cursor that arrives late is closed.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        final ObjectCursor<T> old = objectCursor;
        objectCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one is delivered, and never when the same
        // cursor is delivered again, as onStartLoading does.
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (objectCursor != null) {
            deliverResult(objectCursor);
        }
        // Loads again when the content changed while the loader was stopped, or when nothing is
        // held yet.
        if (takeContentChanged() || objectCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels a load in progress; onCanceled then closes its cursor.
        cancelLoad();
    }

    @Override
    public void onCanceled(ObjectCursor<T> cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        // Stops before closing, so no load in progress can deliver into the cleared state.
        super.onReset();
        onStopLoading();
        if (objectCursor != null && !objectCursor.isClosed()) {
            objectCursor.close();
        }
        objectCursor = null;
    }
}
