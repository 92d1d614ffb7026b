/*
 * Turns an Exchange status code into readable text for a given sync parser. Codes 101–150 go to
 * the shared command status names and 151–156 to a local table of extended names. Any other code
 * is looked up in the folder-sync or sync table, chosen by the parser's class, and anything
 * unmatched gives "(unknown)".
 */
package com.hihonor.exchange.monitor;

import com.android.baseutils.LogUtils;
import com.android.exchange.CommandStatusException;
import com.android.exchange.adapter.AbstractSyncParser;
import com.android.exchange.adapter.CalendarSyncParser;
import com.android.exchange.adapter.ContactsSyncParser;
import com.android.exchange.adapter.EmailSyncParser;
import com.android.exchange.adapter.FolderSyncParser;

public class CommandStatusExtention {
    /**
     * Indexed by statusCode - 151, so the six names cover codes 151 to 156 in order; for example,
     * 153 maps to index 2, "ItemsLostAfterMove".
     */
    private static final String[] extendedStatusNames = new String[]{"TooManyFolders", "NoFoldersFound", "ItemsLostAfterMove", "FailureInMoveOperation", "MoveCommandDisallowedForNonPersistentMoveAction", "MoveCommandInvalidDestinationFolder"};

    /** Same as {@link #getStatusDescription}: the name of a status in a parser's context. */
    public static String getStatusDetail(int statusCode, AbstractSyncParser parser) {
        return getStatusDescription(statusCode, parser);
    }

    /**
     * A null parser yields "(unknown)" even for codes in the parser-independent ranges, because
     * that check comes first.
     */
    public static String getStatusDescription(int statusCode, AbstractSyncParser parser) {
        if (parser == null) {
            LogUtils.w("CommandStatusExtention", "Input parser is null with status code %d", Integer.valueOf(statusCode));
            return "(unknown)";
        } else if (statusCode >= 101 && statusCode <= 150) {
            return CommandStatusException.CommandStatus.d(statusCode);
        } else {
            if (statusCode >= 151 && statusCode <= 156) {
                return extendedStatusNames[statusCode - 151];
            } else if (parser instanceof FolderSyncParser) {
                // The index stays in step with the code's position; for example, code 9 sits at
                // index 2 and gives the synchronization key text.
                int index = 0;
                for (short code : CommandStatusExtention$FolderSyncStatus.folderSyncCodes) {
                    if (code == statusCode) {
                        return CommandStatusExtention$FolderSyncStatus.folderSyncDescriptions[index];
                    } else {
                        index++;
                    }
                }
                return "(unknown)";
            } else {
                // Email, calendar and contacts parsers share the sync table; any other parser
                // subtype gets "(unknown)".
                if (!(parser instanceof EmailSyncParser)) {
                    if (!(parser instanceof CalendarSyncParser)) {
                        if (!(parser instanceof ContactsSyncParser)) {
                            LogUtils.w("CommandStatusExtention", "Input parser is not type of AbstractSyncParser!");
                            return "(unknown)";
                        }
                    }
                }
                // For example, code 8 is found at index 6, which gives "Object not found."
                int index = 0;
                for (short code : CommandStatusExtention$SyncStatus.syncCodes) {
                    if (code != statusCode) {
                        index++;
                    } else {
                        return CommandStatusExtention$SyncStatus.syncDescriptions[index];
                    }
                }
                return "(unknown)";
            }
        }
    }
}
