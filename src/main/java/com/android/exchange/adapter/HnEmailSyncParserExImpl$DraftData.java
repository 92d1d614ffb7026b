/*
 * Holds one parsed add response: the client id, server id and flags.
 */
package com.android.exchange.adapter;

public class HnEmailSyncParserExImpl$DraftData {
    public String clientId = null;
    public int flags;
    public String serverId;

    public HnEmailSyncParserExImpl$DraftData() {
    }
}
