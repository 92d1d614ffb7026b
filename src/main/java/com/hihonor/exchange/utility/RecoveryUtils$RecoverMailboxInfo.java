/*
 * Per-mailbox recovery state that RecoveryUtils keeps: the sync status code, the windows left to
 * sync, and the recover window size, printed on one line for logs.
 */
package com.hihonor.exchange.utility;

public class RecoveryUtils$RecoverMailboxInfo {
    /**
     * A zero default matches what the getters return for a mailbox that has no entry.
     */
    int syncStatus = 0;
    int windowCount = 0;
    int windowSizeRecover = 0;

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        final String separator = " ;";

        builder.append("[ mSyncStatus:").append(syncStatus).append(separator)
                .append("mWindowCount:").append(windowCount).append(separator)
                .append("mWindowSizeRecover:").append(windowSizeRecover).append(" ]");
        return builder.toString();
    }
}
