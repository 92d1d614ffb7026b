package com.hihonor.exchange.operation;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.eas.EasOperation;
import com.hihonor.exchange.adapter.EasFolder;
import com.hihonor.exchange.adapter.FolderOperationParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for folder create, update and delete. Subclasses supply the command, the request body
 * and the parser. This class maps results into the folder-specific range.
 */
public abstract class EasFolderOperation extends EasOperation {
    // Folder data for the operation
    EasFolder folder;

    /**
     * Creates an EAS operation on the given folder
     *
     * @param fo the folder to operate on
     */
    public EasFolderOperation(Context context, Account account, EasFolder fo) {
        super(context, account);
        folder = fo;

        // The folder's string form is logged here.
        LogUtils.i("EasFolderOperation", LogUtils.getShortClassName(this) + "->" + fo);
    }

    /**
     * Create and return the appropriate parser for the output of this command
     *
     * @return the parser appropriate for this command
     */
    abstract FolderOperationParser createParser(InputStream inputStream) throws IOException;

    /**
     * Folder-specific command status handler
     */
    private int mapCommandStatus(int status) {
        LogUtils.i("EasFolderOperation", "handleCommandStatus " + status);
        // Statuses 3 and 10 share one result. Any status not listed returns -99, the same value as
        // an empty response.
        switch (status) {
            case 2:
                return -10001;
            case 3:
            case 10:
                return -10004;
            case 4:
                return -10002;
            case 5:
                return -10003;
            default:
                return -99;
        }
    }

    /**
     * Maps some generic operation results to folder-specific ones
     */
    @Override
    public int performOperation() {
        // Only -7 and -4 are remapped. -4 becomes -10005, the same code an IOException during
        // parsing yields. Every other result passes through unchanged.
        int result = super.performOperation();
        switch (result) {
            // Handle results specific to Folder operations
            case -7:
                return -10006;
            case -4:
                return -10005;
        }
        return result;
    }

    protected boolean handleRemoteError(int cmdStatus) {
        // This returns true for every command status. Folder statuses are mapped in parseResponse
        // instead.
        return true;
    }

    /**
     * Parse the response from the server
     */
    @Override
    protected int parseResponse(EasResponse response) {
        InputStream is = null;
        // An empty body is never handed to a parser.
        if (response.isEmpty()) {
            LogUtils.w("EasFolderOperation", "response is empty");
            return -99;
        }
        try {
            is = response.getInputStream();
            FolderOperationParser p = createParser(is);
            // When parse returns false, the result comes from the status now held on the folder,
            // not from an exception.
            if (p.parse()) {
                // Success
                return 0;
            } else {
                // Non-fatal error
                return mapCommandStatus(folder.getStatus());
            }
        } catch (IOException e) {
            LogUtils.e("EasFolderOperation",
                    LogUtils.getShortClassName(this) + "->IOException while parse folder");
            return -10005;
        } catch (CommandStatusException e) {
            // Return the mapping of the command status
            return mapCommandStatus(e.mStatus);
        } finally {
            // The stream is closed on every path. A failed close is only logged and leaves the
            // returned result unchanged.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LogUtils.e("EasFolderOperation",
                        LogUtils.getShortClassName(this) + "->Failed to Close EasResponse");
            }
        }
    }

}
