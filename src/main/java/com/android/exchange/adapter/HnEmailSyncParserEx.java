/*
 * Extension point for the email sync parser. Every hook in this class does nothing or returns
 * false or null. getInstance asks HnExtensionUtils for an object of this type and falls back to a
 * plain instance when it returns null, so callers always get a non-null object.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import com.android.emailcommon.provider.EmailContent;
import com.hihonor.extemsion.HnExtensionUtils;

import java.io.IOException;
import java.util.ArrayList;

public class HnEmailSyncParserEx {
    public static HnEmailSyncParserEx getInstance() {
        HnEmailSyncParserEx hnObj = (HnEmailSyncParserEx)
                HnExtensionUtils.createObj(HnEmailSyncParserEx.class);
        if (hnObj != null) {
            return hnObj;
        }
        return new HnEmailSyncParserEx();
    }

    /**
     * Returns false here.
     */
    public boolean parseResponse(EmailSyncParser parser, boolean isLooping, int skey)
            throws IOException {
        return false;
    }

    public void setDraftChangeFlag(EmailSyncParser.DraftChange draft) {
    }

    public void parseChangeDraft(EmailContent.Message msg) {
    }

    public void handleDraftChange(ContentResolver resolver,
            ArrayList<ContentProviderOperation> ops, int skey) {
    }

    public void handleUpSyncAdd(ContentResolver resolver,
            ArrayList<ContentProviderOperation> ops, int skey) {
    }

    /**
     * The base version returns null, not an empty list.
     */
    public ArrayList<String> getDelServerIds() {
        return null;
    }
}
