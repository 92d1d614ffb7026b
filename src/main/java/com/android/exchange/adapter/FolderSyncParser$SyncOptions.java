/*
 * Holds one mailbox's saved sync interval and lookback, so they can be written back after a wipe.
 */
package com.android.exchange.adapter;

class FolderSyncParser$SyncOptions
{
  final int syncInterval;
  final int syncLookback;

  FolderSyncParser$SyncOptions(int paramInt1, int paramInt2)
  {
    this.syncInterval = paramInt1;
    this.syncLookback = paramInt2;
  }
}
