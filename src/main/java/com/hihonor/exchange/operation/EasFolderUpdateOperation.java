/*
 * Builds the FolderUpdate request, which sends a folder's server id, parent id and display name,
 * and parses the reply with an update parser that gets the same folder. performOperation wraps the
 * base run. If the folder is marked deleted and its status after the first run is 2, it resets the
 * status, adds a time suffix to the name and runs the whole command once more, returning that
 * second result.
 */
package com.hihonor.exchange.operation;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.exchange.adapter.Serializer;
import com.hihonor.exchange.adapter.EasFolder;
import com.hihonor.exchange.adapter.FolderOperationParser;
import com.hihonor.exchange.adapter.FolderUpdateParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Operation to update a folder in EAS
 */
public class EasFolderUpdateOperation extends EasFolderOperation {

    public EasFolderUpdateOperation(Context context, Account account, EasFolder folder) {
        super(context, account, folder);
    }

    @Override
    FolderOperationParser createParser(InputStream inputStream)
            throws IOException {
        return new FolderUpdateParser(inputStream, account, context, folder);
    }

    @Override
    protected String getCommand() {
        return "FolderUpdate";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        String syncKey = account.syncKey != null ? account.syncKey : "0";
        Serializer s = new Serializer();
        // An empty server id only logs a warning; no element is written, and the entity is built
        // from an empty serializer.
        if (TextUtils.isEmpty(folder.getServerId())) {
            LogUtils.w("EasFolderUpdateOperation", "serverId is empty");
        } else {
            // The parent id is sent as stored, unlike create, which replaces an empty parent with
            // "0".
            s.start(469)
                    .data(466, syncKey)
                    .data(456, folder.getServerId())
                    .data(457, folder.getParentServerId())
                    .data(455, folder.getDisplayName())
                    .end()
                    .done();
        }
        return createByteEntity(s);
    }

    @Override
    public int performOperation() {
        int ret = super.performOperation();

        // A deleted folder with status 2 clashes with a folder in the trash: rename it and retry
        if (folder.isDeleted() && 2 == folder.getStatus()) {
            LogUtils.i("EasFolderUpdateOperation",
                    "same folder exist in trash folder, rename the folder");
            // The status is cleared before the retry, so the second run starts from 0 rather than
            // from the 2 that triggered it; the new name goes into the rebuilt request.
            folder.setStatus(0);
            folder.setDisplayName(appendTimestamp(folder.getDisplayName()));
            // There is only one retry, and its result replaces the first even if it fails again.
            ret = super.performOperation();
        }
        return ret;
    }

    private String appendTimestamp(String folderName) {
        // For example, "Work" becomes "Work_" followed by the current time in milliseconds since
        // the epoch, so each call gives a different name.
        return folderName + "_" + System.currentTimeMillis();
    }
}
