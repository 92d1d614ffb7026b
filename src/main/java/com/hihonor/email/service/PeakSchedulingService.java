/*
 * Switches each email account between its normal and peak sync interval, based on a per-account
 * set of weekdays and a daily time window. Requests arrive as intents on a singleton handler
 * thread. Intents marked as coming from an alarm only recompute the interval, for one account or
 * for every peak-enabled account. Setup, modify, cancel and restart requests also register or
 * remove a pair of daily repeating start and stop broadcasts. The accountId field is shared state:
 * handleIntent or resetAlarms must set it before the alarm methods read it.
 */
package com.hihonor.email.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.format.Time;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.EmailServiceUtils.EmailServiceInfo;
import com.android.emailcommon.provider.Account;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.emailcommon.provider.AccountHelper;
import com.hihonor.mail.utils.IntentHandlerThread;

import java.util.GregorianCalendar;
import java.util.HashMap;

public class PeakSchedulingService extends IntentHandlerThread {
    private static final String INTENT_FROM_ALARM = "IsFromReciever";
    private static final String INTENT_TYPE_CANCEL = "cancel";
    private static final String INTENT_TYPE_MODIFY = "modify";
    private static final String INTENT_TYPE_RESTART = "restart";
    private static final String INTENT_TYPE_SETUP = "setup";
    private static final String TAG = "PeakSchedulingService";
    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see a
     * fully built object.
     */
    private static volatile PeakSchedulingService instance;
    /**
     * Account the current request concerns; setStartAlarm, setStopAlarm and cancelAlarms read it
     * instead of taking a parameter, so it must be set before they are called.
     */
    private long accountId;
    private HnCustPeakSchedulingService hnCustService;
    /**
     * PendingIntents of registered start alarms keyed by account id, filled only by setStartAlarm,
     * so cancelAlarms can act only on alarms this instance has set.
     */
    private HashMap<Long, PendingIntent> startIntents = new HashMap<>();
    /**
     * Stop-alarm counterpart of startIntents, filled only by setStopAlarm.
     */
    private HashMap<Long, PendingIntent> stopIntents = new HashMap<>();

    private PeakSchedulingService() {
    }

    public static PeakSchedulingService getInstance() {
        if (instance == null) {
            synchronized (PeakSchedulingService.class) {
                if (instance == null) {
                    instance = new PeakSchedulingService();
                }
            }
        }
        return instance;
    }

    @Override // com.hihonor.mail.utils.IntentHandlerThread
    protected void handleIntent(Intent intent) {
        if (intent == null) {
            LogUtils.e(TAG, "onHandleIntent -> intent is null");
            return;
        }
        // Recreated on every intent; updateAccountSyncInterval skips the custom interval
        // adjustment while this is null.
        this.hnCustService = (HnCustPeakSchedulingService) HnCustUtils.createObj(HnCustPeakSchedulingService.class);
        // -1 means no account extra was given, which is what dispatch produces when called with
        // -1.
        this.accountId = intent.getLongExtra("account", -1L);
        LogUtils.d(TAG, "onHandleIntent :: " + this.accountId);
        // Alarm-driven intents only recompute intervals and never register or cancel alarms.
        if (intent.getBooleanExtra(INTENT_FROM_ALARM, false)) {
            LogUtils.d(TAG, "onHandleIntent : intent.getAction() -> " + intent.getAction());
            if ("com.hihonor.email.service.PEAK_START_PEAK_SYNC_SCHEDULE".equals(intent.getAction())) {
                LogUtils.d(TAG, "PeakSchedulingService -> onHandleIntent -> performing peak sysnc for start alarm");
                updateAccountSyncInterval(this.accountId, true);
                return;
            } else if ("com.hihonor.email.service.PEAK_STOP_PEAK_SYNC_SCHEDULE".equals(intent.getAction())) {
                LogUtils.d(TAG, "PeakSchedulingService -> onHandleIntent -> performing peak sysnc for stop alarm");
                updateAccountSyncInterval(this.accountId, false);
                return;
            } else if ("com.hihonor.email.service.PEAK_TIME_SET".equals(intent.getAction()) || "com.hihonor.email.service.PEAK_TIMEZONE_CHANGED".equals(intent.getAction())) {
                for (int i : getPeakSyncAccountIds()) {
                    updateAccountSyncInterval(i, true);
                }
                return;
            } else {
                LogUtils.d(TAG, "PeakSchedulingService -> onHandleIntent do nothing");
                return;
            }
        }
        String type = intent.getStringExtra("type");
        LogUtils.d(TAG, "onHandleIntent : INTENT_TYPE -> " + type);
        // Ids of zero or below are acted on only as a restart without an account, which re-arms
        // alarms for every peak-enabled account.
        if (0 >= this.accountId) {
            if (-1 == this.accountId && INTENT_TYPE_RESTART.equals(type)) {
                resetAlarms();
                return;
            }
            LogUtils.d(TAG, "PeakSchedulingService onHandleIntent -> do nothing");
        } else if (INTENT_TYPE_CANCEL.equals(type)) {
            cancelAlarms();
        } else {
            Account restoreAccount = Account.restoreAccount(EmailApplication.getInstance(), this.accountId);
            if (restoreAccount != null) {
                // On setup the interval is re-evaluated at once only if the current hour is at or
                // after the start hour. The end time is checked again inside
                // updateAccountSyncInterval, so a setup after the window still ends with the
                // normal interval.
                if (INTENT_TYPE_SETUP.equals(type)) {
                    Time time = new Time();
                    time.setToNow();
                    if (time.hour >= restoreAccount.getPeakSyncStartTimeHour()) {
                        updateAccountSyncInterval(this.accountId, true);
                    }
                }
                // Modify always re-evaluates; setAlarms below then registers both alarms again
                // with the account's current times.
                if (INTENT_TYPE_MODIFY.equals(type)) {
                    updateAccountSyncInterval(this.accountId, true);
                }
                setAlarms(restoreAccount);
                return;
            }
            LogUtils.e(TAG, "onHandleIntent -> emailAccount is null");
        }
    }

    /**
     * The array is sized from the row count up front, so if reading fails partway the unfilled
     * slots stay 0. A null cursor yields an empty array.
     */
    private int[] getPeakSyncAccountIds() {
        String[] projection = {"_id"};
        Cursor query = EmailApplication.getInstance().getContentResolver().query(Account.CONTENT_URI, projection, "peakSyncEnabled = ?", new String[]{"1"}, null);
        int index = 0;
        if (query != null) {
            int[] ids = new int[query.getCount()];
            try {
                while (query.moveToNext()) {
                    ids[index] = query.getInt(query.getColumnIndex("_id"));
                    index++;
                }
            } catch (SQLiteException e) {
                LogUtils.e(TAG, "getPeakSyncEnabledAccounts");
            } finally {
                query.close();
            }
            return ids;
        }
        return new int[0];
    }

    /**
     * Returns without change for id -1 or an account that cannot be restored. Otherwise the
     * isPeakDuration column is written before the service lookup, so it is updated even when that
     * lookup fails and no interval is applied.
     */
    private void updateAccountSyncInterval(long id, boolean isPeakTime) {
        if (-1 == id) {
            return;
        }
        EmailApplication application = EmailApplication.getInstance();
        Account restoreAccount = Account.restoreAccount(application, id);
        if (restoreAccount == null) {
            return;
        }
        LogUtils.d(TAG, "goForPeakSyncInterval :: " + this.accountId);
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        int dayOfWeek = gregorianCalendar.get(7);
        boolean isPeakDay = false;
        try {
            // The days setting is a binary string, so "0111110" parses to 62. A value that is not
            // valid binary leaves isPeakDay false, which forces the normal interval.
            isPeakDay = isPeakWeekday(dayOfWeek, Integer.parseInt(restoreAccount.getPeakSyncDays(), 2));
        } catch (NumberFormatException e) {
            LogUtils.w(TAG, "goForPeakSyncInterval->NumberFormatException: " + e.getMessage());
        }
        boolean withinPeakTime = isWithinPeakTime(restoreAccount.getPeakSyncStartTimeHour(), restoreAccount.getPeakSyncStartTimeMinute(), restoreAccount.getPeakSyncEndTimeHour(), restoreAccount.getPeakSyncEndTimeMinute());
        // isPeakTime false, as sent for the stop alarm, forces the normal interval whatever the
        // clock says; all four conditions must hold for the peak interval.
        boolean goForPeak = isPeakTime && isPeakDay && 1 == restoreAccount.getPeakSyncEnabled() && withinPeakTime;
        updatePeakDuration(id, goForPeak ? 1 : 0);
        EmailServiceInfo serviceInfo = EmailServiceUtils.getServiceInfo(application, restoreAccount.getProtocolCached(application));
        if (serviceInfo == null) {
            LogUtils.e(TAG, "Could not find service info for account ");
            return;
        }
        android.accounts.Account account = new android.accounts.Account(restoreAccount.emailAddress, serviceInfo.accountType);
        Integer syncInterval = restoreAccount.getSyncInterval();
        if (goForPeak) {
            LogUtils.d(TAG, "Go for peak sync schedule" + syncInterval);
            syncInterval = restoreAccount.getPeakSyncInterval();
        }
        HnCustPeakSchedulingService hnCustPeakSchedulingService = this.hnCustService;
        if (hnCustPeakSchedulingService != null) {
            // The customisation object has the last say and may return a different interval from
            // the one chosen above.
            syncInterval = hnCustPeakSchedulingService.getActualSyncIncludingRoamingCheck(application, restoreAccount, syncInterval);
        }
        LogUtils.d(TAG, "updateAccountSyncInterval->Setting sync interval for account %s to %d minutes", Long.valueOf(id), syncInterval);
        AccountHelper.updateAccountSyncInterval(syncInterval, account);
    }

    /**
     * Maps a day value 1..7 to one bit of a seven-bit mask, from bit 64 for 1 down to bit 1 for 7,
     * so the leftmost digit of the binary days string belongs to value 1. With 62 (binary
     * 0111110), values 2 to 6 return true and 1 and 7 return false. Values outside 1..7 return
     * false.
     */
    public boolean isPeakWeekday(int dayOfWeek, int peakDays) {
        boolean result;
        switch (dayOfWeek) {
            case 1:
                result = false;
                if ((peakDays & 64) == 64) {
                    result = true;
                    break;
                }
                break;
            case 2:
                result = false;
                if ((peakDays & 32) == 32) {
                    result = true;
                    break;
                }
                break;
            case 3:
                result = false;
                if ((peakDays & 16) == 16) {
                    result = true;
                    break;
                }
                break;
            case 4:
                result = false;
                if ((peakDays & 8) == 8) {
                    result = true;
                    break;
                }
                break;
            case 5:
                result = false;
                if ((peakDays & 4) == 4) {
                    result = true;
                    break;
                }
                break;
            case 6:
                result = false;
                if ((peakDays & 2) == 2) {
                    result = true;
                    break;
                }
                break;
            case 7:
                result = false;
                if ((peakDays & 1) == 1) {
                    result = true;
                    break;
                }
                break;
            default:
                return false;
        }
        return result;
    }

    /**
     * Compares minutes since local midnight, inclusive at both ends. At 09:30, now is 570, which
     * lies within 09:00 (540) to 18:00 (1080). A window whose end is before its start, such as
     * 22:00 to 06:00, yields false at every time.
     */
    public boolean isWithinPeakTime(int startHour, int startMinute, int endHour, int endMinute) {
        Time time = new Time();
        time.setToNow();
        int now = (time.hour * 60) + time.minute;
        return now >= (startHour * 60) + startMinute && now <= (endHour * 60) + endMinute;
    }

    /**
     * Re-evaluates the interval and re-registers both alarms for each peak-enabled account.
     */
    private void resetAlarms() {
        int[] peakSyncAccountIds = getPeakSyncAccountIds();
        LogUtils.d(TAG, "resetAlarmforAllAccounts-> total accounts to reset :" + peakSyncAccountIds.length);
        EmailApplication application = EmailApplication.getInstance();
        for (int id : peakSyncAccountIds) {
            // setAlarms reads this field, so it must point at the current account before the calls
            // below; after the loop it keeps the last id.
            this.accountId = id;
            updateAccountSyncInterval(this.accountId, true);
            Account restoreAccount = Account.restoreAccount(application, this.accountId);
            if (restoreAccount != null) {
                setAlarms(restoreAccount);
            } else {
                continue;
            }
        }
    }

    /**
     * Cancels the two alarms of the account held in accountId, and only those that this instance
     * recorded in its maps.
     */
    private void cancelAlarms() {
        if (this.startIntents == null || this.stopIntents == null) {
            return;
        }
        PendingIntent startIntent = this.startIntents.get(Long.valueOf(this.accountId));
        PendingIntent stopIntent = this.stopIntents.get(Long.valueOf(this.accountId));
        Context context = EmailApplication.getInstance();
        if (startIntent != null) {
            // Rebuilds the request code and action used by setStartAlarm so the lookup matches
            // that registration; for account 5 the code is 1005. If getBroadcast returns null, the
            // map entry is kept.
            int requestCode = ((int) this.accountId) + 1000;
            Intent intent = new Intent(context, PeakScheduleReceiver.class);
            intent.setAction("com.hihonor.email.service.PEAK_START_PEAK_SYNC_SCHEDULE");
            PendingIntent broadcast = PendingIntent.getBroadcast(context, requestCode, intent, 536870912);
            if (broadcast != null) {
                broadcast.cancel();
                this.startIntents.remove(Long.valueOf(this.accountId));
            }
        }
        if (stopIntent != null) {
            // Stop alarms use an offset of 2000, so account 5 gets 2005, distinct from its own
            // start code.
            int stopRequestCode = ((int) this.accountId) + 2000;
            Intent intent2 = new Intent(context, PeakScheduleReceiver.class);
            intent2.setAction("com.hihonor.email.service.PEAK_STOP_PEAK_SYNC_SCHEDULE");
            PendingIntent broadcast2 = PendingIntent.getBroadcast(context, stopRequestCode, intent2, 536870912);
            if (broadcast2 != null) {
                broadcast2.cancel();
                this.stopIntents.remove(Long.valueOf(this.accountId));
            }
        }
    }

    /**
     * Registers a broadcast repeating every 86400000 ms (24 hours) at hour:minute local time. The
     * account id travels in the account extra so handleIntent knows which account to update.
     */
    private void setStartAlarm(int hour, int minute) {
        LogUtils.d(TAG, "PeakSchedulingService -> onHandleIntent -> setPeakSyncStartAlarm");
        Context context = EmailApplication.getInstance();
        Intent intent = new Intent(context, PeakScheduleReceiver.class);
        intent.setAction("com.hihonor.email.service.PEAK_START_PEAK_SYNC_SCHEDULE");
        intent.putExtra("account", this.accountId);
        int requestCode = ((int) this.accountId) + 1000;
        // Only hour and minute are replaced; seconds and milliseconds stay those of the current
        // moment, and the date stays today even if that time has already passed.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTimeInMillis(System.currentTimeMillis());
        gregorianCalendar.set(11, hour);
        gregorianCalendar.set(12, minute);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, requestCode, intent, 335544320);
        // Recorded so cancelAlarms can find it later.
        this.startIntents.put(Long.valueOf(this.accountId), broadcast);
        ((AlarmManager) context.getSystemService("alarm")).setRepeating(0, gregorianCalendar.getTimeInMillis(), 86400000, broadcast);
    }

    /**
     * Same as setStartAlarm but for the end of the window. It uses request code accountId + 2000
     * and the stop action, which makes handleIntent apply the normal interval.
     */
    private void setStopAlarm(int hour, int minute) {
        LogUtils.d(TAG, "PeakSchedulingService -> onHandleIntent -> setPeakSyncStopAlarm");
        Context context = EmailApplication.getInstance();
        Intent intent = new Intent(context, PeakScheduleReceiver.class);
        intent.setAction("com.hihonor.email.service.PEAK_STOP_PEAK_SYNC_SCHEDULE");
        intent.putExtra("account", this.accountId);
        int requestCode = ((int) this.accountId) + 2000;
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTimeInMillis(System.currentTimeMillis());
        gregorianCalendar.set(11, hour);
        gregorianCalendar.set(12, minute);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, requestCode, intent, 335544320);
        this.stopIntents.put(Long.valueOf(this.accountId), broadcast);
        ((AlarmManager) context.getSystemService("alarm")).setRepeating(0, gregorianCalendar.getTimeInMillis(), 86400000, broadcast);
    }

    /**
     * Both alarms use this.accountId rather than the given account's id, so callers set the field
     * to that account first.
     */
    private void setAlarms(Account account) {
        setStartAlarm(account.getPeakSyncStartTimeHour(), account.getPeakSyncStartTimeMinute());
        setStopAlarm(account.getPeakSyncEndTimeHour(), account.getPeakSyncEndTimeMinute());
    }

    /**
     * Queues a typed request on the singleton's handler thread. An id of -1 is left out of the
     * intent, so handleIntent reads its default of -1, which is what a restart for all accounts
     * needs.
     */
    public static void dispatch(Context context, String type, long id) {
        Intent intent = new Intent(context, PeakSchedulingService.class);
        intent.setAction("com.hihonor.email.service.PeakSchedulingService");
        intent.putExtra("type", type);
        if (id != -1) {
            intent.putExtra("account", id);
        }
        getInstance().sendIntent(intent);
    }

    /**
     * Writes 1 or 0 to the isPeakDuration column of the account row addressed by id; a database
     * error is logged and otherwise ignored.
     */
    private void updatePeakDuration(long id, int isPeakDuration) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isPeakDuration", Integer.valueOf(isPeakDuration));
        try {
            Context context = EmailApplication.getInstance();
            Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, id);
            context.getContentResolver().update(uri, contentValues, null, null);
        } catch (SQLiteException e) {
            LogUtils.e(TAG, "updatePeakSyncDuration-> Sql db update query exception");
        }
    }
}
