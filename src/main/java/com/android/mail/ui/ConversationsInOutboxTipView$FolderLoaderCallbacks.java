/*
 * Loader callbacks the outbox tip view uses to find the account's outbox folder. onCreateLoader
 * queries the account's folder list URI with the folder projection. onLoadFinished walks every row
 * and, for each outbox folder, stores it on the owning view and passes its total count to
 * updateOutboxCount with refresh on, so the adapter is notified when the count changes. A reset
 * only logs.
 */
package com.android.mail.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.mail.content.ObjectCursor;
import com.android.mail.content.ObjectCursorLoader;
import com.android.mail.providers.Folder;
import com.android.mail.providers.UIProvider;

class ConversationsInOutboxTipView$FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<ObjectCursor<Folder>>
{
	final ConversationsInOutboxTipView owner;

	@Override
	public void onLoadFinished(Loader<ObjectCursor<Folder>> paramLoader, ObjectCursor<Folder> paramObjectCursor) {
		LogUtils.d("ConversationsInOutboxTipView", "mFolderListLoaderCallbacks->onLoadFinished->");
		// A null or empty cursor leaves the outbox folder unset and the count unchanged.
		if ((paramObjectCursor == null) || (!paramObjectCursor.moveToFirst())) {
			return;
		}
		do {
			Folder localFolder = paramObjectCursor.getItem();
			if (localFolder.isOutbox()) {
				// If several rows report as outbox, the last one is kept.
				this.owner.outboxFolder = localFolder;
				this.owner.updateOutboxCount(localFolder.totalCount, true);
			}
		} while (paramObjectCursor.moveToNext());
	}

	@Override
	public void onLoaderReset(Loader<ObjectCursor<Folder>> paramLoader)
	{
		LogUtils.d("ConversationsInOutboxTipView", "mFolderListLoaderCallbacks->onLoaderReset->");
	}

	ConversationsInOutboxTipView$FolderLoaderCallbacks(ConversationsInOutboxTipView paramConversationsInOutboxTipView)
	{
		owner = paramConversationsInOutboxTipView;
	}

	@Override
	public Loader<ObjectCursor<Folder>> onCreateLoader(int paramInt, Bundle paramBundle)
	{
		LogUtils.d("ConversationsInOutboxTipView", "mFolderListLoaderCallbacks->onCreateLoader->uri=" + this.owner.account.folderListUri);
		// Reads owner.account, so setAccount must have run before the loader is started.
		return new ObjectCursorLoader<>(this.owner.getContext(), this.owner.account.folderListUri, UIProvider.FOLDERS_PROJECTION, Folder.FACTORY);
	}
}
