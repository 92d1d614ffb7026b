/*
 * Parallel tables of FolderSync status codes and their descriptions; the code at each index is
 * described by the string at that index.
 */
package com.hihonor.exchange.monitor;

public class CommandStatusExtention$FolderSyncStatus {
    static final short[] folderSyncCodes = new short[]{1, 6, 9, 10, 11, 12};
    static final String[] folderSyncDescriptions = new String[]{"Success", "An error occurred on the server.", "Synchronization key mismatch or invalid synchronization key.", "Incorrectly formatted request.", "An unknown error occurred.", "Code unknown."};
}
