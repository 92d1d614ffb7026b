/*
 * Records e-mail addresses into the recipient-address provider table on a background thread.
 * Callers either build a Bundle and start a task, or call startAddressTask with a message. run
 * then picks one of three write paths from the Bundle's flags, and each path issues one
 * content-resolver insert per address. The Bundle is only read, so the task holds no state beyond
 * the application context and that Bundle.
 */
package com.hihonor.emailcommon;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.emailcommon.provider.RecipientAddress;

import java.util.ArrayList;

/**
 * Writes addresses into the recipient-address table that feeds address completion, on its own
 * thread. The Bundle says what to write:
 * <ul>
 * <li>"isUpdateRecipientAddressOffice": set the office of the known addresses in "galData";</li>
 * <li>"isInsertNewRecipientAddressOffice": add the addresses in "galData" with their office;</li>
 * <li>otherwise the addresses in "addresses" (packed list) for account "accountKey".</li>
 * </ul>
 */
public class RecipientAddressesTask extends Thread {
    private static final String TAG = "RecipientAddressesTask";

    private static final String KEY_UPDATE_OFFICE = "isUpdateRecipientAddressOffice";
    private static final String KEY_INSERT_OFFICE = "isInsertNewRecipientAddressOffice";
    private static final String KEY_GAL_DATA = "galData";
    private static final String KEY_ADDRESSES = "addresses";
    private static final String KEY_ACCOUNT_KEY = "accountKey";

    private static final int MAILBOX_TYPE_INBOX = 0;
    private static final int MAILBOX_TYPE_OUTBOX = 4;
    private static final int MAILBOX_TYPE_SENT = 5;

    private final Context mContext;
    private final Bundle mParameters;

    public RecipientAddressesTask(Context context, Bundle parameters) {
        super(TAG);
        // Keeps the application context so that the running thread does not hold the caller's
        // context, which may be an Activity, for its whole life.
        mContext = context.getApplicationContext();
        mParameters = parameters;
    }

    /**
     * Records the addresses of a message: its recipients when it was sent from this device
     * (outbox or sent), its sender when it was received (inbox).
     */
    public static void startAddressTask(Context context, EmailContent.Message message,
            int mailboxType) {
        if (context == null || message == null) {
            return;
        }
        StringBuilder addresses = new StringBuilder();
        // Outbox and sent messages record to, cc and bcc joined with ", ". For example, to "a@x",
        // cc null and bcc "b@y" give "a@x, b@y". Null or empty lists are skipped, so no stray
        // separator appears.
        if (mailboxType == MAILBOX_TYPE_OUTBOX || mailboxType == MAILBOX_TYPE_SENT) {
            for (String list : new String[] {message.to, message.cc, message.bcc}) {
                if (list != null && !list.isEmpty()) {
                    addresses.append(addresses.length() > 0 ? ", " : "").append(list);
                }
            }
        } else if (mailboxType == MAILBOX_TYPE_INBOX && message.from != null) {
            addresses.append(message.from);
        }
        // Any other mailbox type, or a message with no usable addresses, starts no thread.
        if (addresses.length() == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ADDRESSES, addresses.toString());
        bundle.putLong(KEY_ACCOUNT_KEY, message.accountKey);
        new RecipientAddressesTask(context, bundle).start();
    }

    @Override
    public void run() {
        try {
            // The update flag is tested first, so a Bundle with both flags set only updates. A
            // Bundle with neither flag is treated as a packed address list.
            if (mParameters.getBoolean(KEY_UPDATE_OFFICE)) {
                writeGalData(RecipientAddress.UPDATE_WITH_OFFICE_URI);
            } else if (mParameters.getBoolean(KEY_INSERT_OFFICE)) {
                writeGalData(RecipientAddress.INSERT_WITH_OFFICE_URI);
            } else {
                writeAddresses();
            }
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "run-> failed: " + e.getClass().getSimpleName());
        }
    }

    private void writeGalData(android.net.Uri uri) {
        ArrayList<RecipientAddressEntity> entities =
                mParameters.getParcelableArrayList(KEY_GAL_DATA);
        if (entities == null) {
            return;
        }
        for (RecipientAddressEntity entity : entities) {
            // Null entries and addresses that Address.isValidAddress rejects are skipped one by
            // one, so one bad entry does not stop the rest of the list.
            if (entity == null || !Address.isValidAddress(entity.getAddress())) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("address", entity.getAddress());
            values.put("name", entity.getDisplayName());
            values.put("office", entity.getOffice());
            mContext.getContentResolver().insert(uri, values);
        }
    }

    private void writeAddresses() {
        // A Bundle without an account key stores -1 as the account.
        long accountKey = mParameters.getLong(KEY_ACCOUNT_KEY, -1L);
        for (Address address : Address.parse(mParameters.getString(KEY_ADDRESSES))) {
            ContentValues values = new ContentValues();
            values.put("address", address.getAddress());
            values.put("name", address.getPersonal());
            values.put("accountKey", accountKey);
            // The timestamp is the current time in milliseconds, stored as its decimal string.
            values.put("lastUseTimestamp", String.valueOf(System.currentTimeMillis()));
            mContext.getContentResolver().insert(RecipientAddress.INSERTED_OR_UPDATED_URI,
                    values);
        }
    }
}
