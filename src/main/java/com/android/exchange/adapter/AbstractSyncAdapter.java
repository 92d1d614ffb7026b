package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;

import java.util.ArrayList;

/**
 * Shared helpers of the parsers that write into other providers (tasks, notes): operations that
 * are built late and applied in one batch.
 */
public abstract class AbstractSyncAdapter {
    private static final String TAG = "AbstractSyncAdapter";

    /** A provider operation, kept as its builder until the batch is applied. */
    public static class Operation {
        final ContentProviderOperation.Builder builder;

        public Operation(ContentProviderOperation.Builder builder) {
            this.builder = builder;
        }

        ContentProviderOperation build() {
            return builder.build();
        }
    }

    /**
     * Applies the operations in one batch. Placeholders (inserts into an empty URI) that were
     * never replaced are left out; a failing batch is logged.
     */
    public static void applyBatch(ContentResolver resolver, String authority,
            ArrayList<Operation> operations) throws RemoteException {
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>(operations.size());
        for (Operation op : operations) {
            final ContentProviderOperation cpo = op.build();
            if (!Uri.EMPTY.equals(cpo.getUri())) {
                ops.add(cpo);
            }
        }
        if (ops.isEmpty()) {
            return;
        }
        try {
            resolver.applyBatch(authority, ops);
        } catch (OperationApplicationException e) {
            LogUtils.e(TAG, e, "applyBatch to %s failed", authority);
        }
    }
}
