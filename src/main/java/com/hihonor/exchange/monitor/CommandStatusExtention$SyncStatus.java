/*
 * Parallel tables of Sync command status codes and their descriptions. Each code in syncCodes is
 * described by the string at the same index in syncDescriptions, so both arrays must keep the same
 * length and order.
 */
package com.hihonor.exchange.monitor;

public class CommandStatusExtention$SyncStatus {
    static final short[] syncCodes = new short[]{1, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16};
    static final String[] syncDescriptions = new String[]{"Success.", "Invalid synchronization key.", "Protocol error.", "Server error.", "Error in client/server conversion.", "Conflict matching the client and server object.", "Object not found.", "The Sync command cannot be completed.", "The folder hierarchy has changed.", "The Sync command request is not complete.", "Invalid Wait or HeartbeatInterval value.", "Invalid Sync command request.", "Retry"};
}
