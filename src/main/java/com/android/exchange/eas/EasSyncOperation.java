package com.android.exchange.eas;

import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.exchange.EasResponse;
import com.hihonor.exchange.utility.EasUtils;

import org.apache.http.HttpEntity;

/**
 * Performs the non-email sync of an account.
 */
public class EasSyncOperation extends EasOperation {

    /**
     * Kept by reference, so changes the caller makes to the bundle after construction are seen by
     * performOperation.
     */
    final Bundle syncExtras;
    /**
     * Standard constructor.
     *
     * @param context    The caller's context, used to get at the content resolver.
     * @param accountId  The id of the account we're to work with
     * @param syncExtras The sync extra information of this sync request.
     */
    public EasSyncOperation(Context context, long accountId, Bundle syncExtras) {
        super(context, accountId);
        this.syncExtras = syncExtras;
    }

    /**
     * EasSyncOperation is not handling the data synchronization with the exchange server.
     * All task is delegated to EasUtils.doEasSyncExceptEmail function.
     * @return The result for EasSyncOperations.
     */
    @Override
    public int performOperation() {
        // When the account cannot be loaded, the method returns -10 without calling
        // EasUtils.doEasSyncExceptEmail.
        if (!loadAccount(false)) {
            LogUtils.i("EasSyncOperation",
                    "Failed to initialize %d before operation EasFullSyncOperation",
                    getAccountId());
            return -10;
        }

        // Wall-clock start, used only for the elapsed time in the log below.
        long beginTime = System.currentTimeMillis();
        LogUtils.i("EasSyncOperation", "performOperation->doEasSyncExceptEmail start, " +
                "mSyncExtras: %s", syncExtras);
        int result = EasUtils.doEasSyncExceptEmail(getContext(),
                getAccountId(), syncExtras);
        LogUtils.i("EasSyncOperation", "performOperation->doEasSyncExceptEmail end, mSyncExtras: " +
                "%s, result: %s, time consuming: %d",
                syncExtras, result, System.currentTimeMillis() - beginTime);
        return result;
    }

    /**
     * Not used by this operation.
     */
    @Override
    protected String getCommand() {
        // performOperation here never calls getCommand, buildRequestEntity or parseResponse. These
        // methods only log and return null or 0.
        LogUtils.e("EasSyncOperation", "unexpected call to EasSyncOperation getCommand");
        return null;
    }

    /**
     * Not used by this operation.
     */
    @Override
    protected HttpEntity buildRequestEntity() {
        LogUtils.e("EasSyncOperation", "unexpected call to EasSyncOperation getRequestEntity");
        return null;
    }

    /**
     * Not used by this operation.
     */
    @Override
    protected int parseResponse(EasResponse response) {
        LogUtils.e("EasSyncOperation", "unexpected call to EasSyncOperation handleResponse");
        return 0;
    }
}
