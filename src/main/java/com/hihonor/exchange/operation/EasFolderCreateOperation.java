/*
 * Builds the FolderCreate request for a folder and hands the server reply to a create parser that
 * gets the same folder, account and context. The base class's parseResponse calls createParser and
 * turns the parse outcome into a result code.
 */
package com.hihonor.exchange.operation;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.exchange.adapter.Serializer;
import com.hihonor.exchange.adapter.EasFolder;
import com.hihonor.exchange.adapter.FolderCreateParser;
import com.hihonor.exchange.adapter.FolderOperationParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Operation to create a folder in EAS
 */
public class EasFolderCreateOperation extends EasFolderOperation {

    public EasFolderCreateOperation(Context context, Account account, EasFolder folder) {
        super(context, account, folder);
    }

    @Override
    FolderOperationParser createParser(InputStream inputStream)
            throws IOException {
        return new FolderCreateParser(inputStream, account, context, folder);
    }

    @Override
    protected String getCommand() {
        return "FolderCreate";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        // When the account has no stored sync key, "0" is sent in its place; a non-null key, even
        // an empty one, is sent as it is.
        String syncKey = account.syncKey != null ? account.syncKey : "0";
        String mParentId = folder.getParentServerId();
        // A null or empty parent id becomes "0" and is also written back to the folder, so the
        // request and the folder object handed to the parser carry the same parent.
        if (TextUtils.isEmpty(mParentId)) {
            mParentId = "0";
            folder.setParentServerId(mParentId);
        }
        Serializer s = new Serializer();
        // The element order is fixed: sync key, parent id, display name, then the folder type as a
        // decimal string (type 12 is sent as "12").
        s.start(467).data(466, syncKey)
                .data(457, mParentId)
                .data(455, folder.getDisplayName())
                .data(458, Integer.toString(folder.getType()))
                .end()
                .done();
        return createByteEntity(s);
    }
}
