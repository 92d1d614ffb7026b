/*
 * Loader callbacks that build the VIP cursor loader for the fragment's account. On each result
 * they update the empty view and the menu, hand the cursor to the adapter, perform any pending
 * scroll, and exit multi-select when the list is empty.
 */
package com.hihonor.email.activity.vip;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.android.baseutils.LogUtils;

class VipListFragment$VipListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    final VipListFragment fragment;

    VipListFragment$VipListLoaderCallbacks(VipListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LogUtils.d("VipListFragment", "VipListLoaderCallbacks->onLoadFinished->");
        // refreshMenuOnLoad must run before swapCursor, because it compares the adapter's old row
        // count with the new cursor.
        this.fragment.updateEmptyView(cursor);
        this.fragment.refreshMenuOnLoad(cursor);
        this.fragment.adapter.swapCursor(cursor);
        if (this.fragment.scrollAddress != null) {
            int position = this.fragment.adapter.findPositionByEmail(this.fragment.scrollAddress);
            if (position != -1) {
                this.fragment.listView.setSelection(position);
            }
            // Cleared even when the address wasn't found, so a stale scroll target never carries
            // into later loads.
            this.fragment.scrollAddress = null;
        }
        this.fragment.exitMultiModeIfEmpty(cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LogUtils.d("VipListFragment", "VipListLoaderCallbacks->onCreateLoader->mImmutableAccountId=" + this.fragment.accountId);
        return VipListAdapter.createVipLoader(this.fragment.getActivity(), this.fragment.accountId);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        LogUtils.d("VipListFragment", "VipListLoaderCallbacks->onLoaderReset->");
        // Detaches the old cursor from the adapter so it is no longer read after the loader
        // resets.
        this.fragment.adapter.swapCursor(null);
    }
}
