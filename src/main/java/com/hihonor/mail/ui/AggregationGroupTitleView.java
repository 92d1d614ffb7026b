/*
 * Builds a list header naming the contact of an aggregation group, taken from the first
 * conversation of the bound cursor. bindFolder works out the title; the display checks and refresh
 * then read that stored title, so the header counts as shown only after a bind found an aggregated
 * conversation and while the list is visible. The sender name is preferred and the address is the
 * fallback.
 */
package com.hihonor.mail.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.ui.AnimatedAdapter;
import com.android.mail.ui.ConversationSpecialItemView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * The header of a list that shows one aggregation group (the conversations with one contact):
 * it names the contact of the group.
 */
public class AggregationGroupTitleView extends LinearLayout implements ConversationSpecialItemView {
    private final HwTextView titleView;
    private String title;
    private boolean listVisible = true;

    public AggregationGroupTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new HwTextView(context);
        addView(titleView);
    }

    @Override
    public void bindFolder(Folder folder, ConversationCursor cursor) {
        // The title is cleared first, so a null, closed or empty cursor, or a first conversation
        // not aggregated by contact, leaves the header hidden.
        title = null;
        // moveToFirst leaves the shared cursor positioned on its first row.
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            Conversation first = cursor.getConversation();
            if (first != null && first.isAggregatedByContact()) {
                title = first.fromName != null ? first.fromName : first.fromAddress;
            }
        }
        titleView.setText(title);
    }

    @Override
    public boolean shouldDisplayInList(int adapterIndex) {
        // Both conditions are needed; the adapter index is not used.
        return listVisible && title != null;
    }

    @Override
    public boolean isVisibleItem() {
        // Index 0 is arbitrary, since shouldDisplayInList ignores it.
        return shouldDisplayInList(0);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void initLoader(LoaderManager loaderManager, Bundle args) {
    }

    @Override
    public void setAdapter(AnimatedAdapter adapter) {
    }

    @Override
    public void setListVisible(boolean visible) {
        listVisible = visible;
    }

    @Override
    public void reset() {
        // Only the stored title is cleared; the shown text stays until refresh or the next bind.
        title = null;
    }

    @Override
    public void refresh() {
        titleView.setText(title);
    }
}
