package com.hihonor.exchange.utility;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.eas.EasGetItemEstimate;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.ExchangePreferences;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Handles the recovery of Exchange mailboxes from a bad sync key.
 */
public class RecoveryUtils {

    /**
     * Id of the mailbox now being recovered from a bad sync key, or -1 when no recovery is
     * running. resyncEmailMailbox sets it and deleteStaleEmailItems clears it. recoveryMessages
     * and updateSyncStatus only act for the mailbox it names.
     */
    private static long badSyncKeyMailboxId = -1;

    /**
     * Guards recoverMailboxInfos. This is a separate lock from the class lock that the
     * synchronized static methods take.
     */
    private static final Object syncLock = new Object();

    /**
     *
     * recoveryMessages:
     *
     * @param context : context
     * @param badSyncKeyMailboxId : bad Sync Key Mailbox Id.
     * @param newEmails : newEmails.
     */
    @SuppressLint("PreferForInArrayList")
    public static synchronized void recoveryMessages(Context context,
            long badSyncKeyMailboxId, ArrayList<EmailContent.Message> newEmails) {
        // Messages are only merged for the mailbox that resyncEmailMailbox marked. A call for any
        // other mailbox, or with nothing fetched, leaves the database untouched.
        if (context == null || badSyncKeyMailboxId != getBadSyncKeyMailboxId()
                || newEmails == null || newEmails.isEmpty()) {
            LogUtils.w("[BSK recovery]", "recoveryMessages->can not do anything");
            return;
        }

        ContentResolver resolver = context.getContentResolver();

        LogUtils.d("[BSK recovery]", "recoveryMessages-> newEmails count:" + newEmails.size());
        ExchangePreferences preferences = ExchangePreferences.getInstance(context);
        // The stale-mail purge and the flagging run once per recovery. The preference stays set
        // until deleteStaleEmailItems clears it, so later windows of the same recovery skip this
        // block.
        if (!preferences.isRemovedStaleMails()) {
            // Delete the local mails which are older than the oldest mail fetched from the server.
            // newEmails is no longer empty here
            long oldestTimestamp = newEmails.get(0).timeStamp;
            // The server list need not be sorted, so the minimum timestamp is searched over all
            // fetched mails.
            for (EmailContent.Message message : newEmails){
                if (message.timeStamp < oldestTimestamp) {
                    oldestTimestamp = message.timeStamp;
                }
            }

            LogUtils.d("[BSK recovery]", "recoveryMessages-> Oldest timestamp: "
                    + oldestTimestamp + ":" + HnUtils.formatDateTimeMillis(oldestTimestamp));
            // The comparison is strict, so local mails with exactly the oldest fetched timestamp
            // are kept and can still be matched below.
            int rows = resolver.delete(EmailContent.Message.CONTENT_URI, "timeStamp <? AND mailboxKey=?",
                    new String[] {
                            String.valueOf(oldestTimestamp),
                            String.valueOf(badSyncKeyMailboxId)
                    });
            LogUtils.d("[BSK recovery]", "recoveryMessages-> " + rows
                    + " local stale mails were deleted");
            // Every remaining local mail in the mailbox gets the recovery flag. Mails still
            // flagged at the end are removed by deleteStaleEmailItems.
            ContentValues values = new ContentValues();
            // Flag all local mails of the mailbox as needing recovery (67108864);
            // the flag is cleared again for the mails found on the server.
            values.put("flags", 67108864);
            rows = resolver.update(EmailContent.Message.CONTENT_URI, values, WHERE_MAILBOX_KEY,
                    new String[] { String.valueOf(badSyncKeyMailboxId) });
            LogUtils.d("[BSK recovery]", "recoveryMessages-> " + rows
                    + " mails were set Message.FLAG_RECOVERY_NEEDED flag.");
            preferences.setRemovedStaleMails(true);
        }

        // The following code does only an update but no insert.
        LogUtils.d("[BSK recovery]", "recoveryMessages-> Finding all the local mails with the same timestamp");
        // Builds an SQL IN list straight from the long timestamps. For example, timestamps 1000
        // and 2000 give "(1000,2000)". Only numbers are concatenated, so no quoting is needed.
        StringBuilder timeStampsSB = new StringBuilder("(");
        for (EmailContent.Message message : newEmails) {
            timeStampsSB.append(message.timeStamp).append(',');
        }
        if (!newEmails.isEmpty()) {
            timeStampsSB.deleteCharAt(timeStampsSB.length() - 1);
        }
        timeStampsSB.append(")");
        // Local rows are matched to server mails by mailbox and timestamp alone, not by server id.
        final String selection = "mailboxKey="
                + Long.toString(badSyncKeyMailboxId) + " AND "
                + "timeStamp" + " IN " + timeStampsSB.toString();
        LogUtils.d("[BSK recovery]", "recoveryMessages-> selection clause: " + selection);

        Cursor cursor = resolver.query(EmailContent.Message.CONTENT_URI,
                new String[] { "_id", "timeStamp"}, selection,
                null, null);
        try {
            if (cursor != null) {

                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                LogUtils.d("[BSK recovery]",
                        "recoveryMessages-> For current window, found " + cursor.getCount()
                                + " mails existed in local DB");
                // Each local row takes the first fetched mail with the same timestamp. That mail
                // is then removed, so a second local row with the same timestamp can only pair
                // with another fetched mail.
                while (cursor.moveToNext()) {
                    long timeStamp = cursor.getLong(1);
                    for (EmailContent.Message message : newEmails) {
                        if (message.timeStamp == timeStamp) {
                            ContentValues values = new ContentValues();
                            values.put("syncServerId", message.serverId);
                            values.put("flagFavorite", message.flagFavorite);
                            values.put("flags", message.flags);
                            values.put("flagRead", message.flagRead);
                            // The server's flags are stored with the recovery bit cleared, so this
                            // mail survives deleteStaleEmailItems.
                            values.put("flags", message.flags & ~67108864);


                            ops.add(ContentProviderOperation.newUpdate(ContentUris
                                    .withAppendedId(EmailContent.Message.CONTENT_URI,
                                            cursor.getInt(0)))
                                    .withValues(values)
                                    .build());
                            // Removing the matched mail is safe only because the loop breaks right
                            // after. The caller's list is changed in place and ends up holding
                            // only mails with no local row.
                            newEmails.remove(message);
                            break;
                        }
                    }
                }
                try {
                    // All updates go in one batch. On a provider error the failure is logged and
                    // not rethrown, so matched mails keep the recovery flag.
                    resolver.applyBatch("com.android.email.provider", ops);
                    LogUtils.d("[BSK recovery]", "recoveryMessages-> update applyBatch finish.");
                } catch (RemoteException e) {
                    LogUtils.e("[BSK recovery]",
                            "recoveryMessages->RemoteException when applyBatch", e);
                } catch (OperationApplicationException e) {
                    LogUtils.e("[BSK recovery]",
                            "recoveryMessages->OperationApplicationException when applyBatch", e);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Mails which are left in the newEmails list do not exist in the local database.
        LogUtils.d("[BSK recovery]", "recoveryMessages->There are " + newEmails.size()
                + " mail(s) remaining in the newEmails list");
    }

    /**
     * Handle a bad sync key by requesting a resync of the mailbox.
     *
     * @param badSyncKeyMailboxId Mailbox in which the bad syncKey occurs.
     */
    public static synchronized void resyncEmailMailbox(Context context, Account account,
                                                       long badSyncKeyMailboxId){
        if (context == null) {
            LogUtils.d("[BSK recovery]", "resyncEmailMailbox->context is null");
            return;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Mailbox.CONTENT_URI,
                    new String[]{
                            "type",
                            "serverId"
                    },
                    "_id =?",
                    new String[] {
                            String.valueOf(badSyncKeyMailboxId)
                    },
                    null);
            // A missing mailbox returns quietly, and no recovery state is set.
            if (cursor == null || cursor.getCount() == 0) {
                LogUtils.w("[BSK recovery]", "resyncEmailMailbox->Mailbox %d not found", badSyncKeyMailboxId);
                return;
            } else {
                cursor.moveToFirst();
                // Both checks throw before any recovery state is changed, so an invalid mailbox
                // never becomes the bad sync key mailbox.
                int mailboxType = cursor.getInt(0);
                // Mailbox types from 64 on are not email mailboxes
                if(mailboxType >= 64)
                    throw new IllegalArgumentException(String.format(Locale.ROOT, "Mailbox %d is not an Email mailbox", badSyncKeyMailboxId));
                if (TextUtils.isEmpty(cursor.getString(1))) {
                    throw new IllegalArgumentException(String.format(Locale.ROOT, "Mailbox %d has no server id", badSyncKeyMailboxId));
                }
                LogUtils.d("[BSK recovery]", "resyncEmailMailbox->Bad sync key occurs");
                // The mailbox is marked before the sync is requested, so the resulting sync passes
                // the check in recoveryMessages and updateSyncStatus.
                setBadSyncKeyMailboxId(badSyncKeyMailboxId);
                Bundle extras = Mailbox.createSyncBundle(badSyncKeyMailboxId);
                // "ignore_settings" is the standard sync extra that lets the request run even when
                // the user's sync settings would skip it.
                extras.putBoolean("ignore_settings", true);
                extras.putBoolean("__isUpdateUISyncStatus__", false);
                ContentResolver.requestSync(account, "com.android.email.provider", extras);
                LogUtils.d("[BSK recovery]", "resyncEmailMailbox->->requestSync-> %s, %s, %s",
                        HnUtils.accountToString(account),
                        "com.android.email.provider",
                        extras.toString());
            }
        } catch (final IllegalArgumentException e) {
            // The invalid-mailbox errors thrown above are logged and passed on to the caller. Any
            // other runtime failure is only logged.
            LogUtils.e("[BSK recovery]", "resyncEmailMailbox->ex:", e);
            throw e;
        } catch (final RuntimeException e) {
            LogUtils.e("[BSK recovery]", "resyncEmailMailbox->ex:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Delete all local emails of the mailbox which are flagged as needing recovery
     */
    public synchronized static void deleteStaleEmailItems(Context context, long mailboxId) {
        // Mailbox ids of 0 or below are rejected before any delete runs.
        if (context == null || mailboxId <= 0) {
            LogUtils.w("[BSK recovery]", "deleteStaleEmailItems-> can not do anything");
            return;
        }
        // Removes every mail of the mailbox that still carries the recovery flag, meaning none of
        // the recovery windows matched it.
        final String staleEmailsClause =
            WHERE_CONDITION_FLAGS_RECOVERY_NEEDED + " And mailboxKey = ? ";
        LogUtils.d("[BSK recovery]", "deleteStaleEmailItems-> Selection clause: "
                + staleEmailsClause
                + mailboxId);
        final String[] staleEmailsArgs =
            {
                String.valueOf(mailboxId)
            };
        int rows = context.getContentResolver().delete(EmailContent.Message.CONTENT_URI,
                staleEmailsClause,
                staleEmailsArgs);
        LogUtils.d("[BSK recovery]", "deleteStaleEmailItems-> " + rows
                + " local dirty mails were deleted, reset bad sync key start.");
        // Ends the recovery: the bad sync key id is cleared and the preference is reset, so the
        // next recovery purges stale mails again.
        setBadSyncKeyMailboxId(-1);
        ExchangePreferences.getInstance(context).setRemovedStaleMails(false);
        LogUtils.d("[BSK recovery]", "deleteStaleEmailItems-> Bad sync key recovery process is finished");
    }

    /**
     * Get the mail box which is in bad sync key state
     *
     * @return mail box id which is in bad sync key state
     */
    public synchronized static long getBadSyncKeyMailboxId() {
        return badSyncKeyMailboxId;
    }

    /**
     * Set the current bad sync key mailbox
     *
     * @param mailboxId bad sync key mailbox id
     */
    public synchronized static void setBadSyncKeyMailboxId(long mailboxId) {
        LogUtils.d("[BSK recovery]", "setBadSyncKeyMailboxId->mailbox id: " + mailboxId);
        badSyncKeyMailboxId = mailboxId;
    }

    /**
     * <P>This method is used to check that whether the sync status of a mailbox is sync recover</P>
     *
     * @param mailboxId mailbox id.
     * @return whether the sync status of the mailbox is sync recover.
     */
    public static boolean isSyncRecover(long mailboxId) {
        // A mailbox with no recorded state reports 0 (idle), so the result is false.
        int syncStatus = getSyncStatus(mailboxId);
        boolean isSyncRecover = isSyncRecoverStatus(syncStatus);
        LogUtils.i("RecoveryUtils", "isSyncRecover->syncStatus:" + syncStatusToString(syncStatus)
                + "; isSyncRecover:" + isSyncRecover);
        return isSyncRecover;
    }

    /**
     * <P>This method is used to check that whether current exchange sync status is sync recover</P>
     *
     * @param syncStatus current sync status.
     * @return whether current exchange sync status is sync recover. True: sync status is sync
     * recover; false: sync status is not sync recover.
     */
    public synchronized static boolean isSyncRecoverStatus(int syncStatus) {
        return 3 == syncStatus;
    }

    /**
     * <P>This method is used to check that whether current exchange sync status is sync idle</P>
     *
     * @param syncStatus current sync status.
     * @return whether current exchange sync status is sync idle. True: sync status is sync
     * idle; false: sync status is not sync idle.
     */
    public static synchronized boolean isSyncIdle(int syncStatus) {
        return 0 == syncStatus;
    }

    /**
     * <P>This method is used to get status description.</P>
     *
     * @param status the sync status.
     * @return sync status description;
     */
    public static String syncStatusToString(int status) {
        String statusDesc = "unknownSyncStatus";
        // Codes: -1 error, 0 idle, 1 init, 2 normal, 3 recover. Any other value is reported as
        // unknown.
        switch (status) {
            case -1: {
                statusDesc = "EAS_SYNC_ERROR";
                break;
            }
            case 0: {
                statusDesc = "EAS_SYNC_IDLE";
                break;
            }
            case 1: {
                statusDesc = "EAS_SYNC_INIT";
                break;
            }
            case 2: {
                statusDesc = "EAS_SYNC_NORMAL";
                break;
            }
            case 3: {
                statusDesc = "EAS_SYNC_RECOVER";
                break;
            }
            default: {
                break;
            }
        }
        return statusDesc;
    }

    /**
     * <p>The status mapping rules are as follows:</p>
     * <ol>
     * <li>If syncKey is empty, then status returned is EAS_SYNC_ERROR (-1)</li>
     * <li>If {@code oldSyncStatus} is EAS_SYNC_IDLE (0) and syncKey is not "0",
     * then status returned is EAS_SYNC_INIT (1)</li>
     * <li>If {@code oldSyncStatus} is EAS_SYNC_INIT (1) and syncKey is not "0",
     * then status returned is EAS_SYNC_NORMAL (2)</li>
     * <li>If syncKey is "0", then status returned is EAS_SYNC_IDLE (0)</li>
     * <li>Otherwise {@code oldSyncStatus} is returned</li>
     * </ol>
     *
     * @param syncKey current sync key;
     * @param oldSyncStatus   old sync status;
     * @return The sync status mapped.
     */
    public static synchronized int resolveSyncStatus(int oldSyncStatus, String syncKey) {
        int mappedStatus;
        // An empty key is checked first and always maps to -1. After that, key "0" maps to 0
        // whatever the old status, because the two branches before it require a key other than
        // "0".
        if (TextUtils.isEmpty(syncKey)) {
            LogUtils.w("RecoveryUtils", "getSyncStatus->syncKey is empty, EAS_SYNC_ERROR");
            mappedStatus = -1;
        } else if (0 == oldSyncStatus && !syncKey.equals("0")) {
            LogUtils.d("RecoveryUtils", "getSyncStatus->return EAS_SYNC_INIT, FirstSync, syncKey:"
                    + syncKey);
            mappedStatus = 1;
        } else if (1 == oldSyncStatus && !syncKey.equals("0")) {
            LogUtils.d("RecoveryUtils", "getSyncStatus->return Eas.EAS_SYNC_NORMAL,syncKey:"
                    + syncKey);
            mappedStatus = 2;
        } else if (syncKey.equals("0")) {
            LogUtils.d("RecoveryUtils", "getSyncStatus->return Eas.EAS_SYNC_IDLE, syncKey:"
                    + syncKey);
            mappedStatus = 0;
        } else {
            LogUtils.d("RecoveryUtils", "getSyncStatus->default, return original syncStatus: "
                    + oldSyncStatus
                    + " ;syncKey:" + syncKey);
            // With a key other than "0", status 2 stays 2 and status 3 stays 3. updateSyncStatus
            // counts the recover windows down from there.
            mappedStatus = oldSyncStatus;
        }
        return mappedStatus;
    }

    /**
     * <p>This method is used to get exchange sync status.</p>
     *
     * @param mailboxId mailbox id.
     * @return current sync status.
     */
    public static int getSyncStatus(final long mailboxId) {
        // Unknown mailboxes read as 0 (idle). Reads never create an entry.
        synchronized (syncLock) {
            RecoveryUtils$RecoverMailboxInfo recoverMailboxInfo =
                RecoveryUtils.recoverMailboxInfos.get(mailboxId);

            if (null == recoverMailboxInfo) {
                return 0;
            }

            return recoverMailboxInfo.syncStatus;
        }
    }

    /**
     * <p>This method is used to set exchange sync status.</p>
     *
     * @param mailboxId   mailbox id.
     * @param syncStatus the sync status.
     */
    private static void setSyncStatus(final long mailboxId, final int syncStatus) {
        // Creates the entry on first use, with the other fields left at 0.
        synchronized (syncLock) {
            RecoveryUtils$RecoverMailboxInfo recoverMailboxInfo = RecoveryUtils.recoverMailboxInfos.get(mailboxId);
            if (null == recoverMailboxInfo) {
                recoverMailboxInfo = new RecoveryUtils$RecoverMailboxInfo();
                recoverMailboxInfo.syncStatus = syncStatus;

                LogUtils.i("RecoveryUtils", "setSyncStatus->mailboxId:" + mailboxId
                        + "; update, recoverMailboxInfo:" + recoverMailboxInfo);
                RecoveryUtils.recoverMailboxInfos.put(mailboxId, recoverMailboxInfo);
            } else {
                recoverMailboxInfo.syncStatus = syncStatus;
            }
        }

    }

    /**
     * <p>This method is used to get current mail box recover window count. Window count is window
     * size times.</p>
     * <p>For example: If need fetch 300 emails from server, and window size is 100, then window
     * count is 3 times.</p>
     *
     * @param mailboxId The mail box id;
     */
    private static int getWindowCount(final long mailboxId) {
        synchronized (syncLock) {
            RecoveryUtils$RecoverMailboxInfo recoverMailboxInfo =
                    RecoveryUtils.recoverMailboxInfos.get(mailboxId);

            if (null == recoverMailboxInfo) {
                return 0;
            }

            return recoverMailboxInfo.windowCount;
        }
    }

    /**
     * <p>This method is used to get recover window size for mail sync.</p>
     *
     * @param mailboxId recover mail box id
     * @return recover window size, 0 if none is set.
     */
    public static int getWindowSizeRecover(final long mailboxId) {
        synchronized (syncLock) {
            RecoveryUtils$RecoverMailboxInfo recoverMailboxInfo =
                    RecoveryUtils.recoverMailboxInfos.get(mailboxId);

            if (null == recoverMailboxInfo) {
                return 0;
            }

            return recoverMailboxInfo.windowSizeRecover;
        }
    }

    /**
     * <p>This method is used to set recover window count size.</p>
     *
     * @param mailboxId     recover mail box id.
     * @param windowSize recover window count size.
     */
    private static void setWindowSizeRecover(final long mailboxId, final int windowSize) {
        synchronized (syncLock) {
            RecoveryUtils$RecoverMailboxInfo recoverMailboxInfo =
                    RecoveryUtils.recoverMailboxInfos.get(mailboxId);

            if (null == recoverMailboxInfo) {
                recoverMailboxInfo = new RecoveryUtils$RecoverMailboxInfo();
                recoverMailboxInfo.windowSizeRecover = windowSize;
                RecoveryUtils.recoverMailboxInfos.put(mailboxId, recoverMailboxInfo);
            } else {
                recoverMailboxInfo.windowSizeRecover = windowSize;
            }
        }
    }

    /**
     * <p>This method is used to set window count size.</p>
     *
     * @param mailboxId    recover mail box id.
     * @param windowCount  recover window count size.
     */
    private static void setWindowCount(final long mailboxId, final int windowCount) {
        synchronized (syncLock) {
            RecoveryUtils$RecoverMailboxInfo recoverMailboxInfo =
                    RecoveryUtils.recoverMailboxInfos.get(mailboxId);

            if (null == recoverMailboxInfo) {
                recoverMailboxInfo = new RecoveryUtils$RecoverMailboxInfo();
                recoverMailboxInfo.windowCount = windowCount;
                RecoveryUtils.recoverMailboxInfos.put(mailboxId, recoverMailboxInfo);
            } else {
                recoverMailboxInfo.windowCount = windowCount;
            }
        }
    }

    /**
     * <p>This method is used to init recover window count and size for mail sync.</p>
     * <p>Window size will be set to 100 if window count is 2 or more times.</p>
     * <p>The below are counting rule:</p>
     * <ol>
     * <li>Estimate is lower than 0, window count will be -1;</li>
     * <li>Estimate is lower than or equal to 10, window count will be 1;</li>
     * <li>If estimate minus 10 is fully divided by 100, then window count will be:</li>
     * <ul>
     * <li>(estimate - 10) / 100 + 1;</li>
     * </ul>
     * <li>If estimate minus 10 is not fully divided by 100, then window count will be:</li>
     * <ul>
     * <li>(estimate - 10) / 100 + 1 + 1;</li>
     * </ul>
     * </ol>
     *
     * @param estimate estimate count.
     * @return window count.
     */
    private static int initWindowCountSize(final long mailboxId, int estimate) {
        LogUtils.d(TAG, "initWindowCountSize-> estimate count: " + estimate);
        // A negative estimate means the estimate failed. -1 is not above 1, so updateSyncStatus
        // then goes straight to normal sync.
        if (estimate < 0) {
            LogUtils.w(TAG, "initWindowCountSize-> get estimate failed");
            return -1;
        }

        /** Synchronizing recent 10: number 10 is fixed. **/
        final int countRecent = 10;
        // The first 10 mails form their own window. Only the rest are fetched in windows of 100.
        final int syncAsRecover = estimate - countRecent;
        /** If mount of synchronizing email as recover is larger than 0. **/
        if (syncAsRecover > 0) {
            /** We will synchronize the email with window size 100. **/
            final int ratio = 100;


            final int divideResult = syncAsRecover / ratio;
            final int modResult = syncAsRecover % ratio;
            /**
             * If remainder is larger than 0, we should synchronize the remainder part,
             * then add 1 to window count.
             **/
            setWindowSizeRecover(mailboxId, ratio);
            // One window for the recent 10, plus full windows of 100, plus one for any remainder.
            // For example, estimate 260 gives 250 left over, 2 full windows and a remainder of 50,
            // so 2 + 1 + 1 = 4. Estimate 110 gives 1 + 1 + 0 = 2.
            final int windowCount = divideResult + 1 + (modResult > 0 ? 1 : 0);

            LogUtils.i(TAG, "initWindowCountSize->syncAsRecover:" + syncAsRecover
                    + " ;divideResult:" + divideResult
                    + " ;modResult:" + modResult
                    + " ;windowCount:" + windowCount
                    + "; windowSize:" + ratio);
            return windowCount;
        } else {
            /**
             * If mount of synchronizing email as recover is smaller and equal than 0,
             * window count is 1.
             **/
            LogUtils.i(TAG, "initWindowCountSize->syncAsRecover<=0, windowCount=1");
            return 1;
        }
    }


    /**
     * <p>This method is used to update exchange sync status.</p>
     *
     * @param account current account.
     * @param mailbox current mailbox.
     * @param syncKey sync key.
     * @param oldSyncStatus  old sync status.
     */
    public static void updateSyncStatus(Context context,
                                        final com.android.emailcommon.provider.Account account, final Mailbox mailbox,
                                        String syncKey, int oldSyncStatus) {

        // mailbox must be non-null; its id is read without a check.
        int syncStatus = resolveSyncStatus(oldSyncStatus, syncKey);
        final long mailboxId = mailbox.id;
        LogUtils.i("RecoveryUtils", "updateSyncStatus->mailboxId:" + mailboxId
                + "; key:" + syncKey
                + " ;syncStatus:" + syncStatusToString(syncStatus)
                + " ;oldSyncStatus:" + syncStatusToString(oldSyncStatus));
        // The error status is stored and the window count is left unchanged.
        if (-1 == syncStatus) {
            LogUtils.w(TAG, "updateSyncStatus->EAS_SYNC_ERROR, return RESULT_OTHER_FAILURE;");
            setSyncStatus(mailboxId, syncStatus);
            return;
        } else if (mailboxId == getBadSyncKeyMailboxId()
                && !RecoveryUtils.isSyncIdle(syncStatus)) {
            LogUtils.i(TAG, "updateSyncStatus->mailboxId:" + mailboxId
                    + ";syncStatus:" + syncStatusToString(syncStatus));
            // Window counting only runs for the bad sync key mailbox and only while the status is
            // not idle. All other mailboxes just store the resolved status.
            int windowCount = RecoveryUtils.getWindowCount(mailboxId);
            if (1 == syncStatus) {
                // At the first sync of the recovery, the server estimate decides how many windows
                // are needed.
                windowCount = new EasGetItemEstimate(context, account, mailbox).performOperation();

                windowCount = RecoveryUtils.initWindowCountSize(mailboxId, windowCount);
                // More than one window means windows remain after this one, so the status becomes
                // recover (3). Otherwise this single window is the last one and the status is
                // normal (2).
                if (windowCount > 1) {
                    syncStatus = 3;
                } else {
                    syncStatus = 2;
                }
                LogUtils.d(TAG, "updateSyncStatus->EAS_SYNC_INIT == syncStatus, "
                        + "About to sync window: " + windowCount);
                // The stored count is the number of windows still left after the one about to run.
                // For estimate 260, 4 is stored as 3.
                windowCount -= 1;
            } else if (3 == syncStatus) {
                // Each later sync in recover counts one window off. From a stored 3 this goes 2,
                // then 1 (both still recover), then 0, where the status switches to normal for the
                // last window.
                windowCount -= 1;
                if (windowCount > 0) {
                    syncStatus = 3;
                    LogUtils.d(TAG, "updateSyncStatus-> EAS_SYNC_RECOVER == syncStatus, "
                            + "About to sync window: " + (windowCount + 1));
                } else {
                    syncStatus = 2;
                    LogUtils.d(TAG, "updateSyncStatus-> About to sync the last window");
                }
            } else {
                // A normal (2) status for this mailbox simply stays normal.
                syncStatus = 2;
                LogUtils.d(TAG, "updateSyncStatus-> About to sync the last window");
            }
            setWindowCount(mailboxId, windowCount);
        }

        // Creates the mailbox's entry when it is seen for the first time.
        setSyncStatus(mailboxId, syncStatus);
    }

    /*
     * Log tag for Bad Sync Key recovery
     */
    private static final String TAG = "[BSK recovery]";
    /**
     * <p>This field is used to save current app exchange sync status.</p>
     */
    private static LongSparseArray<RecoveryUtils$RecoverMailboxInfo> recoverMailboxInfos = new LongSparseArray<RecoveryUtils$RecoverMailboxInfo>();

    /**
     * Matches rows whose flags carry the same bit that recoveryMessages sets and clears.
     */
    private static final String WHERE_CONDITION_FLAGS_RECOVERY_NEEDED = " ( flags & 67108864 ) != 0";

    /**
     * Selection on the mailbox key.
     */
    private static final String WHERE_MAILBOX_KEY = "mailboxKey=?";
}
