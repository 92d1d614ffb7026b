// Stand-in for Honor's UI kit SimpleCursorSwipeAdapter: a SimpleCursorAdapter whose rows are HnSwipeLayouts; it
// keeps at most one row open and can close them all.
package com.hihonor.uikit.hnswipelayout.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class SimpleCursorSwipeAdapter extends SimpleCursorAdapter {
    private final Set<HnSwipeLayout> mSwipeLayouts = Collections.newSetFromMap(new WeakHashMap<>());

    private final SimpleSwipeListener mSingleOpenListener = new SimpleSwipeListener() {
        @Override
        public void onStartOpen(HnSwipeLayout layout) {
            closeAllExcept(layout);
        }
    };

    protected SimpleCursorSwipeAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to,
            int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof HnSwipeLayout) {
            track((HnSwipeLayout) view);
        }
        return view;
    }

    /** Starts tracking a row of this adapter, whether made by getView or found when it is attached. */
    void track(HnSwipeLayout layout) {
        if (mSwipeLayouts.add(layout)) {
            layout.addSwipeListener(mSingleOpenListener);
        }
    }

    /** Whether a row is open or part way open. */
    public boolean hasOpenedItem() {
        for (HnSwipeLayout layout : mSwipeLayouts) {
            if (layout.getOpenStatus() != HnSwipeLayout.Status.Close) {
                return true;
            }
        }
        return false;
    }

    public void closeAllExcept(HnSwipeLayout except) {
        for (HnSwipeLayout layout : mSwipeLayouts) {
            if (layout != except) {
                layout.close();
            }
        }
    }

    public void closeAllItems() {
        closeAllExcept(null);
    }
}
