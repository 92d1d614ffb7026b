/*
 * Builds the FolderDelete request from the account sync key and the folder's server id. The reply
 * goes to a delete parser that gets the same folder, and the base class maps the outcome to a
 * result code.
 */
package com.hihonor.exchange.operation;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.exchange.adapter.Serializer;
import com.hihonor.exchange.adapter.EasFolder;
import com.hihonor.exchange.adapter.FolderDeleteParser;
import com.hihonor.exchange.adapter.FolderOperationParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Operation to delete a folder in EAS
 */
public class EasFolderDeleteOperation extends EasFolderOperation {

    public EasFolderDeleteOperation(Context context, Account account, EasFolder folder) {
        super(context, account, folder);
    }

    @Override
    FolderOperationParser createParser(InputStream inputStream)
            throws IOException {
        return new FolderDeleteParser(inputStream, account, context, folder);
    }

    @Override
    protected String getCommand() {
        return "FolderDelete";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        Serializer s = new Serializer();
        // Without a server id nothing is written, and the entity below is built from a serializer
        // that was never started or finished.
        if (!TextUtils.isEmpty(folder.getServerId())) {
            String mSyncKey = account.syncKey != null ? account.syncKey : "0";
            // Only the sync key, or "0" when the account has none, and the server id are sent; the
            // parent and the name are not part of a delete.
            s.start(468).data(466, mSyncKey)
                    .data(456, folder.getServerId())
                    .end()
                    .done();
        }
        return createByteEntity(s);
    }
}
