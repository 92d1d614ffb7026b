/*
 * Base S/MIME hooks for parsing EAS item-operation fetch responses. getInstance asks the extension
 * loader for an implementation and falls back to this base class, whose three hooks do nothing.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.extemsion.HnExtensionUtils;

import java.util.ArrayList;

/**
 * class for parsing item operations fetch responses.
 *
 */
/* HlDoc(clsbrief): Class of HnItemOperationsFetchParserEx(Feature){desc:-class for parsing item
   operationsfetch mails of EAS protocol} */
public class HnItemOperationsFetchParserEx {

    /**
     * Falls back to a plain instance when HnExtensionUtils.createObj returns null, so callers
     * never get null.
     */
    public static HnItemOperationsFetchParserEx getInstance() {
        HnItemOperationsFetchParserEx instance = (HnItemOperationsFetchParserEx) HnExtensionUtils.createObj(
                HnItemOperationsFetchParserEx.class);
        return instance == null ? new HnItemOperationsFetchParserEx() : instance;
    }

    public void storeCachedMessage(EmailContent.Message nmsg, Context context, String sId) {
    }

    public void updateInLineAttachments(Context context, Account account,
                                        EmailContent.Message msg,
                                        ArrayList<ContentProviderOperation> ops,
                                        ContentProviderOperation.Builder msgBuilder) {
    }

    public void updateSecurity(EmailContent.Message nmsg, ContentProviderOperation.Builder msgBuilder) {
    }
}
