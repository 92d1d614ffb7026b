/*
 * Maps one row of the email provider's account table to a Java object and back. restore reads a
 * cursor in PROJECTION order, toContentValues builds the values for insert and update, and the
 * Parcel constructor and writeToParcel copy the same fields in one shared order. Static helpers
 * query the account table to find accounts by id, address, message or system account, to pick the
 * default account and to clear the security-hold bit. The receiving and sending HostAuth and the
 * Policy are loaded lazily from their keys and cached in transient fields. save inserts any
 * attached HostAuth rows in one batch with the account, so the account row gets their new ids.
 */
package com.android.emailcommon.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.Utility;
import com.hihonor.emailcommon.provider.AccountHelper;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.UUID;

public final class Account extends EmailContent implements EmailContent.AccountColumns, Parcelable {
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI_BASE + "/account");
    /** Sync is held until the device meets the account's security policy. */
    public static final int FLAGS_SECURITY_HOLD = 0x20;
    /** Sync stops while roaming on a mobile network. */
    public static final int FLAGS_SYNC_DISABLED_WHEN_ROAMING = 0x4000;
    /**
     * Columns read by findDefaultAccountId: index 0 is the row id and index 1 is the isDefault
     * value, where 1 means default.
     */
    private static final String[] DEFAULT_PROJECTION = new String[]{"_id", "isDefault"};
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel parcel) {
            return new Account(parcel);
        }

        @Override
        public Account[] newArray(int i) {
            return new Account[i];
        }
    };
    /**
     * Order matters: restore reads these 36 columns by position, 0 through 35. Adding or moving a
     * column means changing restore, toContentValues, restoreFromContentValues and both parcel
     * methods together.
     */
    public static final String[] PROJECTION = {"_id", "displayName", "emailAddress", "syncKey", "syncLookback", "syncInterval", "hostAuthKeyRecv", "hostAuthKeySend", "flags", "compatibilityUuid", "senderName", "ringtoneUri", "protocolVersion", "newMessageCount", "securitySyncKey", "signature", "policyKey", "pingDuration", "isDefault", "calendarLookback", "peakSyncInterval", "peakSyncStartTimeHour", "peakSyncStartTimeMinute", "peakSyncEndTimeHour", "peakSyncEndTimeMinute", "peakSyncDays", "peakSyncEnabled", "isPeakDuration", "downloadLimit", "syncLimit", "isManualSyncInRoaming", "signCertAlias", "signingAlgorithm", "encryptCertAlias", "encryptionAlgorithm", "isValidated"};
    /**
     * Read once when the class loads. It is true only when the system property equals "true" in
     * any letter case; a missing property falls back to "false". getActualSyncInterval consults it
     * on every call.
     */
    private static final boolean IS_MANUAL_SYNC_IN_ROAMING_CONFIG = "true".equalsIgnoreCase((String) HnUtility.invokeSystemProperties("ro.config.email_manual_roam", "false", "get"));
    /**
     * Column 1 holds flags and column 2 the address; clearSecurityHoldOnAllAccounts and
     * hasSecurityHold rely on these positions.
     */
    static final String[] SECURITY_HOLD_PROJECTION = {"_id", "flags", "emailAddress"};
    private static final Uri UI_URI = Uri.parse(EmailContent.UI_URI_BASE + "/account");
    public int calendarLookback = 1;
    private String encryptCertAlias;
    private String encryptionAlgorithm;
    private int isPeakDuration;
    /**
     * 52428800 equals 50 × 1024 × 1024. The value is kept until restore, restoreFromContentValues
     * or setDownloadLimit replaces it.
     */
    private long downloadLimit = 52428800L;
    @Deprecated
    private String ringtoneUri;
    private String signCertAlias;
    private String signingAlgorithm;
    private int syncInterval;
    private int syncLimit = 25;
    public int syncLookback;
    private boolean validated = true;
    private boolean manualSyncInRoaming = false;
    private int peakSyncInterval = 30;
    private int peakSyncStartTimeHour = 8;
    private int peakSyncStartTimeMinute = 0;
    private int peakSyncEndTimeHour = 17;
    private int peakSyncEndTimeMinute = 0;
    /**
     * Seven characters of 0 or 1; the default has the five middle positions set and the first and
     * last cleared.
     */
    private String peakSyncDays = "0111110";
    private int peakSyncEnabled = 1;
    /**
     * Bit field shared by several accessors: bits 2-3 (mask 0x0C) are read by getSecurityMode and
     * getServerSyncMode, 0x20 is the security hold, 0x4000 the roaming restriction, 0x8000 local
     * sync, and 0x10000 and 0x20000 are written by setRoamingSyncFlag.
     */
    public int flags;
    public int newMessageCount;
    /**
     * Transient, so Java serialization skips it. It stays null until getHostAuthRecv loads it or
     * the Parcel constructor reads one. When non-null at save time it is inserted as a new row.
     */
    public transient HostAuth hostAuthRecv;
    public transient HostAuth hostAuthSend;
    /**
     * Zero means no HostAuth row is linked yet; getHostAuthRecv then creates an empty, unsaved
     * HostAuth instead of querying.
     */
    public long hostAuthKeyRecv;
    public long hostAuthKeySend;
    public boolean isDefault;
    public long pingDuration;
    public String compatibilityUuid;
    public String displayName;
    public String emailAddress;
    public long policyKey;
    public String securitySyncKey;
    public String senderName;
    public String signature;
    public String syncKey;
    /**
     * Filled on the first getPolicy call from policyKey; restore and reload leave it unchanged.
     */
    public transient Policy policy;
    public String protocolVersion;

    public Account() {
        baseUri = CONTENT_URI;
        // Type 2 is RingtoneManager.TYPE_NOTIFICATION. When the platform has no default
        // notification sound, ringtoneUri stays null.
        Uri uriDefaultUri = RingtoneManager.getDefaultUri(2);
        if (uriDefaultUri != null) {
            ringtoneUri = uriDefaultUri.toString();
        }
        // -1 is the starting value for both the interval and the lookback until a caller sets real
        // values.
        syncInterval = -1;
        syncLookback = -1;
        flags = 0;
        // The UUID call is timed. A debug line is logged only when it takes more than 5 ms, for
        // example 8 ms.
        long jCurrentTimeMillis = System.currentTimeMillis();
        this.compatibilityUuid = UUID.randomUUID().toString();
        long jCurrentTimeMillis2 = System.currentTimeMillis() - jCurrentTimeMillis;
        if (jCurrentTimeMillis2 > 5) {
            LogUtils.d(Account.class.getSimpleName(), "Account: consuming:" + jCurrentTimeMillis2 + "->-startupperformance-");
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * field. pingDuration is not in the parcel, so it stays 0 after unparcelling.
     */
    public Account(Parcel parcel) {
        baseUri = CONTENT_URI;
        this.id = parcel.readLong();
        this.displayName = parcel.readString();
        this.emailAddress = parcel.readString();
        this.syncKey = parcel.readString();
        this.syncLookback = parcel.readInt();
        this.syncInterval = parcel.readInt();
        this.hostAuthKeyRecv = parcel.readLong();
        this.hostAuthKeySend = parcel.readLong();
        this.flags = parcel.readInt();
        this.isDefault = parcel.readByte() == 1;
        this.compatibilityUuid = parcel.readString();
        this.senderName = parcel.readString();
        this.ringtoneUri = parcel.readString();
        this.protocolVersion = parcel.readString();
        this.newMessageCount = parcel.readInt();
        this.securitySyncKey = parcel.readString();
        this.signature = parcel.readString();
        this.policyKey = parcel.readLong();
        this.hostAuthRecv = null;
        // A presence byte of 1 means a full HostAuth body follows. Any other value leaves the
        // field null and reads nothing more for it.
        if (parcel.readByte() == 1) {
            this.hostAuthRecv = new HostAuth(parcel);
        }
        this.hostAuthSend = null;
        if (parcel.readByte() == 1) {
            this.hostAuthSend = new HostAuth(parcel);
        }
        this.calendarLookback = parcel.readInt();
        this.peakSyncInterval = parcel.readInt();
        this.peakSyncStartTimeHour = parcel.readInt();
        this.peakSyncStartTimeMinute = parcel.readInt();
        this.peakSyncEndTimeHour = parcel.readInt();
        this.peakSyncEndTimeMinute = parcel.readInt();
        this.peakSyncDays = parcel.readString();
        this.peakSyncEnabled = parcel.readInt();
        this.isPeakDuration = parcel.readInt();
        this.downloadLimit = parcel.readLong();
        this.syncLimit = parcel.readInt();
        this.manualSyncInRoaming = parcel.readByte() == 1;
        this.signCertAlias = parcel.readString();
        this.signingAlgorithm = parcel.readString();
        this.encryptCertAlias = parcel.readString();
        this.encryptionAlgorithm = parcel.readString();
        this.validated = parcel.readByte() == 1;
    }

    /**
     * Only accounts with a non-zero policyKey are scanned. Each one whose flags carry 0x20 gets
     * that bit cleared with a single-row update. When z is true, a sync is also requested for the
     * system account named by the row's address, with the Exchange account type. The cursor is
     * closed in finally, even if an update throws.
     */
    public static void clearSecurityHoldOnAllAccounts(Context context, boolean z) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursorQuery = contentResolver.query(CONTENT_URI, SECURITY_HOLD_PROJECTION, "policyKey IS NOT NULL AND policyKey!=0", null, null);
        try {
            while (cursorQuery.moveToNext()) {
                int i = cursorQuery.getInt(1);
                // 32 is 0x20, FLAGS_SECURITY_HOLD. Rows without the bit are left untouched, so
                // they cause no writes or sync requests.
                if ((i & 32) != 0) {
                    ContentValues contentValues = new ContentValues();
                    // -33 is ~32, so only the hold bit is dropped: flags 0x24 becomes 0x04.
                    contentValues.put("flags", Integer.valueOf(i & (-33)));
                    long j = cursorQuery.getLong(0);
                    Uri uriWithAppendedId = ContentUris.withAppendedId(CONTENT_URI, j);
                    LogUtils.d("Account", "clearSecurityHoldOnAllAccounts->account update, uri:" + uriWithAppendedId + "; cv.size:" + contentValues.size());
                    contentResolver.update(uriWithAppendedId, contentValues, null, null);
                    if (z) {
                        String string = cursorQuery.getString(2);
                        AccountHelper.requestSync(new android.accounts.Account(string, "com.android.email.exchange"));
                    }
                }
            }
        } finally {
            cursorQuery.close();
        }
    }

    public static Account restoreAccountByAddress(Context context, String str) {
        return restoreAccountByAddressWithObserver(context, str, null);
    }

    /**
     * A looked-up id of -1 short-circuits to null without querying the account table.
     */
    public static Account restoreAccountForMessage(Context context, long j) {
        long accountIdForMessage = getAccountIdForMessage(context, j);
        return accountIdForMessage != -1 ? restoreAccount(context, accountIdForMessage) : null;
    }

    /**
     * For a URI path such as "/account/7" the segments are "account" and "7", so this returns 7. A
     * non-numeric second segment gives -1.
     */
    private static long getIdFromUri(Uri uri) {
        return HnUtils.parseLongOrDefault(uri.getPathSegments().get(1), -1L);
    }

    public static Uri getUiUri() {
        return UI_URI;
    }

    /**
     * Restricted only when flag bit 0x4000 is set and a roaming mobile network is connected.
     */
    private static boolean isRoamingSyncRestricted(Context context, int i) {
        boolean z = (i & FLAGS_SYNC_DISABLED_WHEN_ROAMING) != 0;
        boolean mobileConnected = HnUtils.isMobileNetworkConnected(context);
        if (!z || !mobileConnected) {
            return false;
        }
        // Reached only when bit 0x4000 is set and a mobile network is connected. A null active
        // network counts as not roaming.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isRoaming();
    }

    public int getSecurityMode() {
        // Bits 2-3 moved down: flags 0x0C gives 3, and flags 0x24 gives 1.
        return (this.flags >> 2) & 3;
    }

    /** The roaming check that the peak schedule applies: flag 0x4000 set and a roaming mobile network on. */
    public boolean getPeakSchedule(Context context) {
        return isRoamingSyncRestricted(context, this.flags);
    }

    public boolean isLegacyProtocol(Context context) {
        // Short-circuits: getProtocol runs once when the POP3 check matches and twice otherwise,
        // each time restoring the receiving HostAuth by key rather than using the cached one.
        return HnUtils.isPop3Protocol(getProtocol(context)) || HnUtils.isImapProtocol(getProtocol(context));
    }

    public boolean isProtocolRestricted(Context context) {
        // True only when the receiving HostAuth's protocol is EAS; a missing HostAuth gives a null
        // protocol.
        return HnUtils.isEasProtocol(getProtocol(context));
    }

    public boolean isSecurityHold() {
        return (this.flags & FLAGS_SECURITY_HOLD) != 0;
    }

    /**
     * Re-reads this account's row into the same object, overwriting every field restore covers.
     * The cached hostAuthRecv, hostAuthSend and policy are not refreshed.
     */
    public void reload(Context context) {
        Cursor cursorQuery = context.getContentResolver().query(getUri(), PROJECTION, null, null, null);
        try {
            cursorQuery.moveToFirst();
            restore(cursorQuery);
        } finally {
            cursorQuery.close();
        }
    }

    /**
     * The name, sender, signature, flags, isDefault and securitySyncKey are always included. z
     * adds syncInterval and z2 adds syncLookback, so callers can leave those two columns as
     * stored.
     */
    public ContentValues toSyncContentValues(boolean z, boolean z2) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isDefault", Boolean.valueOf(this.isDefault));
        contentValues.put("displayName", this.displayName);
        contentValues.put("senderName", this.senderName);
        contentValues.put("signature", this.signature);
        if (z) {
            contentValues.put("syncInterval", Integer.valueOf(this.syncInterval));
        }
        contentValues.put("flags", Integer.valueOf(this.flags));
        if (z2) {
            contentValues.put("syncLookback", Integer.valueOf(this.syncLookback));
        }
        contentValues.put("securitySyncKey", this.securitySyncKey);
        return contentValues;
    }

    public android.accounts.Account toAndroidAccount(String str) {
        // The system account is named by the email address, so two accounts with the same address
        // map to the same name for a given type.
        return new android.accounts.Account(this.emailAddress, str);
    }

    /** The system account of this account for the given account type; see toAndroidAccount. */
    public android.accounts.Account getAccountManagerAccount(String type) {
        return toAndroidAccount(type);
    }

    public Policy getPolicy(Context context) {
        // A null result from the lookup is not cached, so a later call tries again.
        if (this.policy == null) {
            this.policy = Policy.restorePolicyWithId(context, this.policyKey);
        }
        return this.policy;
    }

    /**
     * Copies stored columns into this object without touching id or the HostAuth keys. Every
     * integer and long key read here must be present: a missing key makes getAsInteger or
     * getAsLong return null, and the intValue or longValue call then throws. A null map only logs
     * a warning and changes nothing.
     */
    public void restoreFromContentValues(ContentValues contentValues) {
        if (contentValues == null) {
            LogUtils.w("Account", "restoreContentValuesToAccount input is null!");
            return;
        }
        this.baseUri = CONTENT_URI;
        this.displayName = contentValues.getAsString("displayName");
        this.emailAddress = contentValues.getAsString("emailAddress");
        this.syncKey = contentValues.getAsString("syncKey");
        this.syncLookback = contentValues.getAsInteger("syncLookback").intValue();
        this.syncInterval = contentValues.getAsInteger("syncInterval").intValue();
        this.flags = contentValues.getAsInteger("flags").intValue();
        this.compatibilityUuid = contentValues.getAsString("compatibilityUuid");
        this.senderName = contentValues.getAsString("senderName");
        this.ringtoneUri = contentValues.getAsString("ringtoneUri");
        this.protocolVersion = contentValues.getAsString("protocolVersion");
        this.newMessageCount = contentValues.getAsInteger("newMessageCount").intValue();
        this.securitySyncKey = contentValues.getAsString("securitySyncKey");
        this.signature = contentValues.getAsString("signature");
        this.policyKey = contentValues.getAsLong("policyKey").longValue();
        this.pingDuration = contentValues.getAsLong("pingDuration").longValue();
        // 1 means true; any other stored number means false.
        this.isDefault = contentValues.getAsInteger("isDefault").intValue() == 1;
        this.calendarLookback = contentValues.getAsInteger("calendarLookback").intValue();
        this.peakSyncInterval = contentValues.getAsInteger("peakSyncInterval").intValue();
        this.peakSyncStartTimeHour = contentValues.getAsInteger("peakSyncStartTimeHour").intValue();
        this.peakSyncStartTimeMinute = contentValues.getAsInteger("peakSyncStartTimeMinute").intValue();
        this.peakSyncEndTimeHour = contentValues.getAsInteger("peakSyncEndTimeHour").intValue();
        this.peakSyncEndTimeMinute = contentValues.getAsInteger("peakSyncEndTimeMinute").intValue();
        this.peakSyncDays = contentValues.getAsString("peakSyncDays");
        this.peakSyncEnabled = contentValues.getAsInteger("peakSyncEnabled").intValue();
        this.isPeakDuration = contentValues.getAsInteger("isPeakDuration").intValue();
        this.downloadLimit = contentValues.getAsLong("downloadLimit").longValue();
        this.syncLimit = contentValues.getAsInteger("syncLimit").intValue();
        this.manualSyncInRoaming = contentValues.getAsInteger("isManualSyncInRoaming").intValue() == 1;
        // The four S/MIME fields are copied only when S/MIME is enabled; otherwise they keep their
        // previous values.
        if (HnUtility.isSmimeEnabled()) {
            this.signCertAlias = contentValues.getAsString("signCertAlias");
            this.signingAlgorithm = contentValues.getAsString("signingAlgorithm");
            this.encryptCertAlias = contentValues.getAsString("encryptCertAlias");
            this.encryptionAlgorithm = contentValues.getAsString("encryptionAlgorithm");
        }
        this.validated = contentValues.getAsInteger("isValidated").intValue() == 1;
    }

    /**
     * Always sets bit 0x10000. With z true, bit 0x20000 is cleared; with z false it is set. The
     * row is written only when the result differs from the current flags. Example: flags 0 and z
     * true gives 0x10000, which differs, so one update runs. A null context does nothing.
     */
    public void setRoamingSyncFlag(Context context, boolean z) {
        if (context == null) {
            return;
        }
        int i = this.flags | 0x10000;
        if (z) {
            // -131073 is ~0x20000, so only that bit is dropped.
            i = -131073 & i;
        } else {
            i |= 0x20000;
        }
        if (i != this.flags) {
            ContentValues contentValues = new ContentValues(1);
            // The in-memory flags are changed before the write, so they stay changed even if
            // update returns 0.
            this.flags = i;
            contentValues.put("flags", Integer.valueOf(i));
            update(context, contentValues);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void restore(Cursor cursor) {
        // Each index matches the position of the same column in PROJECTION: 0 is _id, 8 is flags,
        // and 35 is isValidated.
        this.id = cursor.getLong(0);
        this.baseUri = CONTENT_URI;
        this.displayName = cursor.getString(1);
        this.emailAddress = cursor.getString(2);
        this.syncKey = cursor.getString(3);
        this.syncLookback = cursor.getInt(4);
        this.syncInterval = cursor.getInt(5);
        this.hostAuthKeyRecv = cursor.getLong(6);
        this.hostAuthKeySend = cursor.getLong(7);
        this.flags = cursor.getInt(8);
        this.compatibilityUuid = cursor.getString(9);
        this.senderName = cursor.getString(10);
        this.ringtoneUri = cursor.getString(11);
        this.protocolVersion = cursor.getString(12);
        this.newMessageCount = cursor.getInt(13);
        this.securitySyncKey = cursor.getString(14);
        this.signature = cursor.getString(15);
        this.policyKey = cursor.getLong(16);
        this.pingDuration = cursor.getLong(17);
        this.isDefault = cursor.getInt(18) == 1;
        this.calendarLookback = cursor.getInt(19);
        this.peakSyncInterval = cursor.getInt(20);
        this.peakSyncStartTimeHour = cursor.getInt(21);
        this.peakSyncStartTimeMinute = cursor.getInt(22);
        this.peakSyncEndTimeHour = cursor.getInt(23);
        this.peakSyncEndTimeMinute = cursor.getInt(24);
        this.peakSyncDays = cursor.getString(25);
        this.peakSyncEnabled = cursor.getInt(26);
        this.isPeakDuration = cursor.getInt(27);
        this.downloadLimit = cursor.getLong(28);
        this.syncLimit = cursor.getInt(29);
        this.manualSyncInRoaming = cursor.getInt(30) == 1;
        // Columns 31-34 are read only when S/MIME is enabled; otherwise those fields keep whatever
        // they held before.
        if (HnUtility.isSmimeEnabled()) {
            this.signCertAlias = cursor.getString(31);
            this.signingAlgorithm = cursor.getString(32);
            this.encryptCertAlias = cursor.getString(33);
            this.encryptionAlgorithm = cursor.getString(34);
        }
        this.validated = cursor.getInt(35) == 1;
    }

    @Override
    public String toString() {
        // The display name and address pass through maskEmailAddress, so log output does not carry
        // them in plain form.
        return "[Account mId:" + this.id + ": mDisplayName:" + HnUtils.maskEmailAddress(this.displayName) + ";mEmailAddress:" + HnUtils.maskEmailAddress(this.emailAddress) + "]";
    }

    public static boolean hasSecurityHold(Context context, long j) {
        // Reads column 1 (flags) of the first matching row. The default of 0 is used when no row
        // exists, so a missing account reports no hold.
        return (Utility.getFirstRowLong(context, ContentUris.withAppendedId(CONTENT_URI, j), SECURITY_HOLD_PROJECTION, null, null, null, 1, 0L).longValue() & 32) != 0;
    }

    /**
     * j is the preferred id passed to findDefaultAccountId. Argument and SQLite errors are logged
     * and give -1, and the cursor is closed on every path.
     */
    private static long getDefaultAccountIdInternal(Context context, long j) {
        long jFindDefaultAccountId;
        Cursor cursorQuery = null;
        try {
            cursorQuery = context.getContentResolver().query(CONTENT_URI, DEFAULT_PROJECTION, null, null, null);
            jFindDefaultAccountId = findDefaultAccountId(cursorQuery, j);
        } catch (IllegalArgumentException e) {
            LogUtils.w("Account", "getDefaultAccountIdInternal->IllegalArgumentException ex:" + e.getMessage(), e);
            jFindDefaultAccountId = -1;
        } catch (SQLiteException e2) {
            LogUtils.w("Account", "getDefaultAccountIdInternal->SQLiteException ex:" + e2.getMessage(), e2);
            jFindDefaultAccountId = -1;
        } finally {
            if (cursorQuery != null) {
                cursorQuery.close();
            }
        }
        return jFindDefaultAccountId;
    }

    /**
     * Starts from syncInterval. If z is true and roaming restricts sync, the value becomes -2. If
     * the manual-roaming property is on and the active network is roaming while
     * manualSyncInRoaming is set, -1 is returned at once. Last, when peak scheduling is enabled
     * and both peak values are 1, peakSyncInterval is returned instead. Example: syncInterval 15,
     * z true, roaming restricted gives -2; with peak active it gives 30 by default.
     */
    public int getActualSyncInterval(Context context, boolean z) {
        int i = this.syncInterval;
        if (z && isRoamingSyncRestricted(context, this.flags)) {
            i = -2;
        }
        if (IS_MANUAL_SYNC_IN_ROAMING_CONFIG && context != null) {
            // This lookup ignores flag 0x4000 and the mobile-network check; only the roaming state
            // and manualSyncInRoaming decide.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isRoaming() && isManualSyncInRoaming()) {
                LogUtils.i("Account", "getActualSyncInterval: returning manual in roaming");
                return -1;
            }
        }
        return (HnUtility.isPeakScheduleEnabled() && this.peakSyncEnabled == 1 && this.isPeakDuration == 1) ? this.peakSyncInterval : i;
    }

    /**
     * Carries the interval and lookback only. calendarLookback is added when MDM calendar support
     * is reported for this context.
     */
    public ContentValues getMdmSyncContentValues(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("syncInterval", Integer.valueOf(this.syncInterval));
        contentValues.put("syncLookback", Integer.valueOf(this.syncLookback));
        if (HnUtility.isMdmCalendarSupported(context)) {
            LogUtils.i("Account", "getMdmEasSyncParamsContentValues->update Calendar LookBack");
            contentValues.put("calendarLookback", Integer.valueOf(this.calendarLookback));
        }
        return contentValues;
    }

    public boolean isManualSyncInRoaming() {
        return this.manualSyncInRoaming;
    }

    public void setCalendarLookback(int i) {
        this.calendarLookback = i;
    }

    public int getCalendarLookback() {
        return this.calendarLookback;
    }

    public void setDefault(boolean z) {
        this.isDefault = z;
    }

    public void setDisplayName(String str) {
        this.displayName = str;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDownloadLimit(long j) {
        this.downloadLimit = j;
    }

    public long getDownloadLimit() {
        return this.downloadLimit;
    }

    public void setEmailAddress(String str) {
        this.emailAddress = str;
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    public void setEncryptCertAlias(String str) {
        this.encryptCertAlias = str;
    }

    public String getEncryptCertAlias() {
        return this.encryptCertAlias;
    }

    public void setEncryptionAlgorithm(String str) {
        this.encryptionAlgorithm = str;
    }

    public String getEncryptionAlgorithm() {
        return this.encryptionAlgorithm;
    }

    public void setFlags(int i) {
        this.flags = i;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setValidated(boolean z) {
        this.validated = z;
    }

    /**
     * Changes only the in-memory flags; nothing is stored until save or update writes them.
     */
    public void setSecurityHold(boolean z) {
        if (z) {
            this.flags |= FLAGS_SECURITY_HOLD;
        } else {
            this.flags &= ~FLAGS_SECURITY_HOLD;
        }
    }

    public void setSecurityMode(int i) {
        // The low two bits of i go to bits 2-3, and -13 (~0x0C) clears the old mode. Example:
        // flags 0x21 and i = 2 gives 8 | 0x21 = 0x29. i = 5 keeps only 01 and stores mode 1.
        this.flags = ((i << 2) & 12) | (this.flags & (-13));
    }

    public void setSenderName(String str) {
        this.senderName = str;
    }

    public void setSignCertAlias(String str) {
        this.signCertAlias = str;
    }

    public void setSignature(String str) {
        this.signature = str;
    }

    public void setSigningAlgorithm(String str) {
        this.signingAlgorithm = str;
    }

    public void setSyncInterval(int i) {
        this.syncInterval = i;
    }

    public void setSyncLimit(int i) {
        this.syncLimit = i;
    }

    public void setSyncLookback(int i) {
        this.syncLookback = i;
    }

    public HostAuth getHostAuthRecv(Context context) {
        // Loaded once and cached. If the lookup returns null, nothing is cached and the next call
        // queries again. A key of 0 caches a new empty HostAuth, which save would then insert.
        if (this.hostAuthRecv == null) {
            if (this.hostAuthKeyRecv != 0) {
                this.hostAuthRecv = HostAuth.restoreHostAuthWithId(context, this.hostAuthKeyRecv);
            } else {
                this.hostAuthRecv = new HostAuth();
            }
        }
        return this.hostAuthRecv;
    }

    public HostAuth getHostAuthSend(Context context) {
        // Follows the same rules as getHostAuthRecv, using hostAuthKeySend.
        if (this.hostAuthSend == null) {
            if (this.hostAuthKeySend != 0) {
                this.hostAuthSend = HostAuth.restoreHostAuthWithId(context, this.hostAuthKeySend);
            } else {
                this.hostAuthSend = new HostAuth();
            }
        }
        return this.hostAuthSend;
    }

    public String getPeakSyncDays() {
        return this.peakSyncDays;
    }

    public int getPeakDuration() {
        return this.isPeakDuration;
    }

    public int getPeakSyncEnabled() {
        return this.peakSyncEnabled;
    }

    public int getPeakSyncEndTimeHour() {
        return this.peakSyncEndTimeHour;
    }

    public int getPeakSyncEndTimeMinute() {
        return this.peakSyncEndTimeMinute;
    }

    public int getPeakSyncInterval() {
        return this.peakSyncInterval;
    }

    public int getPeakSyncStartTimeHour() {
        return this.peakSyncStartTimeHour;
    }

    public int getPeakSyncStartTimeMinute() {
        return this.peakSyncStartTimeMinute;
    }

    public String getSignCertAlias() {
        return this.signCertAlias;
    }

    public String getProtocol(Context context) {
        // Always restores by hostAuthKeyRecv and ignores the cached hostAuthRecv. An unsaved
        // account with key 0 normally finds no row and returns null.
        HostAuth hostAuth = HostAuth.restoreHostAuthWithId(context, this.hostAuthKeyRecv);
        if (hostAuth != null) {
            return hostAuth.protocol;
        }
        LogUtils.w("Account", "getProtocol->protocol is null.");
        return null;
    }

    public String getProtocolCached(Context context) {
        HostAuth hostAuth = this.hostAuthRecv;
        // Prefers the cached receiving HostAuth, which may be unsaved and not yet stored. Only
        // without one does it look the row up by key.
        return hostAuth != null ? hostAuth.protocol : getProtocol(context);
    }

    public String getSenderName() {
        return this.senderName;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getSigningAlgorithm() {
        return this.signingAlgorithm;
    }

    public int getSyncInterval() {
        return this.syncInterval;
    }

    public int getSyncLimit() {
        return this.syncLimit;
    }

    public int getSyncLookback() {
        return this.syncLookback;
    }

    public long getId() {
        return this.id;
    }

    public static boolean exists(Context context, long j) {
        // True when a row with this id exists; only the id column is fetched.
        return Utility.getFirstRowValue(context, CONTENT_URI, EmailContent.ID_PROJECTION, "_id =?", new String[]{Long.toString(j)}, null, 0) != null;
    }

    /**
     * Uses a two-step lookup: the first query finds the id of the first row with the address and
     * closes its cursor, and a second restore by id loads the full account with the observer. With
     * no sort order, which row comes first among several with the same address is left to the
     * provider.
     */
    public static Account restoreAccountByAddressWithObserver(Context context, String str, ContentObserver contentObserver) {
        if (context == null) {
            LogUtils.w("Account", "restoreAccountWithAddress->context is null and return");
            return null;
        }
        Cursor cursor = null;
        long accountId;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, new String[]{"_id"}, "emailAddress=?", new String[]{str}, null);
            // A null cursor or no matching row both return null before any restore is tried.
            if (cursor == null || !cursor.moveToFirst()) {
                LogUtils.w("Account", "restoreAccountWithAddress->cursor is null ");
                return null;
            }
            accountId = cursor.getLong(cursor.getColumnIndex("_id"));
        } catch (IllegalArgumentException e) {
            LogUtils.w("Account", "restoreAccountWithAddress IllegalArgumentException: ", e);
            return null;
        } catch (SQLiteException e2) {
            LogUtils.w("Account", "restoreAccountWithAddress SQLiteException: ", e2);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return restoreAccountWithObserver(context, accountId, contentObserver);
    }

    public static long getAccountIdForMessage(Context context, long j) {
        return EmailContent.Message.getKeyColumnLong(context, j, "accountKey");
    }

    public static Account restoreAccount(Context context, long j) {
        return restoreAccountWithObserver(context, j, null);
    }

    public static Account restoreAccountWithObserver(Context context, long j, ContentObserver contentObserver) {
        // The restore goes through this class's PROJECTION, so the column positions in restore
        // apply.
        return EmailContent.restoreContentWithId(context, Account.class, CONTENT_URI, PROJECTION, j, contentObserver);
    }

    public static long getDefaultAccountId(Context context) {
        // Passing -1 as the preferred id means no row matches it. The result is the first row
        // flagged default, otherwise the first row, otherwise -1.
        return getDefaultAccountIdInternal(context, -1L);
    }

    /**
     * The system account type must match the Exchange type in any letter case. Several accounts
     * may share an address, so rows are scanned and the first one whose protocol is "eas" is
     * returned. Each candidate is freshly restored with no cached HostAuth, so getProtocolCached
     * restores its receiving HostAuth by key. The cursor is closed on every exit path.
     */
    public static Account getExchangeAccount(Context context, android.accounts.Account account) {
        if (context == null || account == null || !"com.android.email.exchange".equalsIgnoreCase(account.type)) {
            LogUtils.w("Account", "getExchangeAccount->account is null or account type is not an exchange.");
            return null;
        }
        Cursor cursor = null;
        try {
            try {
                cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "emailAddress=?", new String[]{account.name}, null);
                while (cursor != null && cursor.moveToNext()) {
                    Account account2 = new Account();
                    account2.restore(cursor);
                    if ("eas".equalsIgnoreCase(account2.getProtocolCached(context))) {
                        LogUtils.d("Account", "getExchangeAccount->we find match account:" + HnUtils.accountToString(account));
                        cursor.close();
                        return account2;
                    }
                    LogUtils.d("Account", "getExchangeAccount->account is not an exchange account:" + HnUtils.accountToString(account));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            } catch (IllegalArgumentException e) {
                LogUtils.w("Account", "getExchangeAccount->IllegalArgumentException ex:", e);
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            } catch (SQLiteException e2) {
                LogUtils.w("Account", "getExchangeAccount->SQLiteException ex:", e2);
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Rows are scanned in cursor order. The first row flagged default wins at once. Otherwise j is
     * returned if any row had that id, then the first row's id, and -1 when the cursor is null or
     * empty. Example: ids 3, 5, 8 with none default: j = 5 gives 5, and j = 9 gives 3. Ids 3 and 5
     * with 5 flagged default give 5 for any j.
     */
    public static long findDefaultAccountId(Cursor cursor, long j) {
        long j2 = -1;
        boolean z = false;
        if (cursor != null) {
            j2 = -1;
            while (cursor.moveToNext()) {
                long j3 = cursor.getLong(0);
                boolean z2 = cursor.getInt(1) == 1;
                if (j2 == -1) {
                    j2 = j3;
                }
                if (j == j3) {
                    z = true;
                }
                if (z2) {
                    return j3;
                }
            }
        }
        return z ? j : j2;
    }

    /**
     * Accounts are returned with the default first, then in id order. Addresses ending in either
     * of the two listed suffixes are left out. After an argument or SQLite error, the accounts
     * collected so far are returned. A null context returns an empty list.
     */
    public static ArrayList<Account> getAllAccounts(Context context) {
        ArrayList<Account> arrayList = new ArrayList<>();
        if (context == null) {
            LogUtils.w("Account", "getAllAccounts->context is null and return");
            return arrayList;
        }
        Cursor cursor = null;
        try {
            try {
                cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, "isDefault desc, _id");
                while (cursor != null && cursor.moveToNext()) {
                    Account account = new Account();
                    account.restore(cursor);
                    if (!account.getEmailAddress().endsWith("@maker.example") && !account.getEmailAddress().endsWith("@maker-mobile.example")) {
                        arrayList.add(account);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (IllegalArgumentException e) {
                LogUtils.w("Account", "getAllAccounts->IllegalArgumentException ex:" + e.getMessage());
                if (cursor != null) {
                    cursor.close();
                }
            } catch (SQLiteException e2) {
                LogUtils.w("Account", "getAllAccounts->SQLiteException ex:" + e2.getMessage());
                if (cursor != null) {
                    cursor.close();
                }
            }
            return arrayList;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * A missing account logs and returns null; otherwise the result comes from getProtocol, which
     * may itself be null.
     */
    public static String getAccountProtocol(Context context, long j) {
        Account accountRestoreAccount = restoreAccount(context, j);
        if (accountRestoreAccount != null) {
            return accountRestoreAccount.getProtocol(context);
        }
        LogUtils.w("Account", "getProtocol->protocol is null.");
        return null;
    }

    public static long getOutboxMailboxId(Context context, long j) {
        // Returns the id of a mailbox row with type 4 for this account, or -1 when there is none.
        return Utility.getFirstRowLong(context, Mailbox.CONTENT_URI, EmailContent.ID_PROJECTION, "type = 4 AND accountKey =?", new String[]{Long.toString(j)}, null, 0, -1L);
    }

    @Override
    public Uri save(Context context) {
        // Saving an object that already has an id throws, so callers must use update for stored
        // accounts.
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        // The plain insert in the parent class is used only when no HostAuth is attached, the
        // account is not default and a policy object is present; every other case goes through the
        // batch below.
        if (this.hostAuthRecv == null && this.hostAuthSend == null && !this.isDefault && this.policy != null) {
            return super.save(context);
        }
        ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
        // Indexes of the batch operations, used as back references for the account insert
        int size = 0;
        // size2 and size3 become the batch indexes of the receive and send inserts, or stay -1.
        // size always ends as the index of the account insert, which is added last.
        int size2 = -1;
        int size3 = -1;
        if (this.hostAuthRecv != null) {
            size2 = 0;
            arrayList.add(ContentProviderOperation.newInsert(this.hostAuthRecv.baseUri).withValues(this.hostAuthRecv.toContentValues()).build());
            size = 0 + 1;
        }
        if (this.hostAuthSend != null) {
            size3 = size;
            arrayList.add(ContentProviderOperation.newInsert(this.hostAuthSend.baseUri).withValues(this.hostAuthSend.toContentValues()).build());
            size++;
        }
        if (this.isDefault) {
            // The increment comes before the add so that size keeps pointing at the next free
            // index. Example: both HostAuths and isDefault give operations 0, 1 and 2, then the
            // account insert at 3.
            size++;
            ContentValues contentValues = new ContentValues();
            contentValues.put("isDefault", (Integer) 0);
            // Clears isDefault on every existing account before this one is inserted as the
            // default.
            arrayList.add(ContentProviderOperation.newUpdate(CONTENT_URI).withValues(contentValues).build());
        }
        ContentValues contentValues2 = null;
        if (size2 >= 0 || size3 >= 0) {
            contentValues2 = new ContentValues();
            if (size2 >= 0) {
                // A back reference stores the operation index here. The provider replaces it with
                // the id from that operation's result URI, so the account row links to HostAuth
                // rows that did not exist before the batch.
                contentValues2.put("hostAuthKeyRecv", Integer.valueOf(size2));
            }
            if (size3 >= 0) {
                contentValues2.put("hostAuthKeySend", Integer.valueOf(size3));
            }
        }
        ContentProviderOperation.Builder builderNewInsert = ContentProviderOperation.newInsert(this.baseUri);
        builderNewInsert.withValues(toContentValues());
        if (contentValues2 != null) {
            builderNewInsert.withValueBackReferences(contentValues2);
        }
        arrayList.add(builderNewInsert.build());
        try {
            try {
                // Operations apply in list order, so the HostAuth ids exist before the account
                // insert uses them. On failure, null is returned and no ids are assigned.
                ContentProviderResult[] contentProviderResultArrApplyBatch = context.getContentResolver().applyBatch("com.android.email.provider", arrayList);
                if (size2 >= 0) {
                    // The new row id is written both to the account's key and to the cached
                    // HostAuth, so later saves and lookups of that HostAuth see it as stored.
                    long idFromUri = getIdFromUri(contentProviderResultArrApplyBatch[size2].uri);
                    this.hostAuthKeyRecv = idFromUri;
                    this.hostAuthRecv.id = idFromUri;
                }
                if (size3 >= 0) {
                    long idFromUri2 = getIdFromUri(contentProviderResultArrApplyBatch[size3].uri);
                    this.hostAuthKeySend = idFromUri2;
                    this.hostAuthSend.id = idFromUri2;
                }
                Uri uri = contentProviderResultArrApplyBatch[size].uri;
                this.id = getIdFromUri(uri);
                return uri;
            } catch (OperationApplicationException e) {
                LogUtils.e("Account", "save " + e.toString());
                return null;
            } catch (RemoteException e2) {
                LogUtils.e("Account", "save " + e2.toString());
                return null;
            }
        } finally {
            arrayList.clear();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeString(this.displayName);
        parcel.writeString(this.emailAddress);
        parcel.writeString(this.syncKey);
        parcel.writeInt(this.syncLookback);
        parcel.writeInt(this.syncInterval);
        parcel.writeLong(this.hostAuthKeyRecv);
        parcel.writeLong(this.hostAuthKeySend);
        parcel.writeInt(this.flags);
        parcel.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        parcel.writeString(this.compatibilityUuid);
        parcel.writeString(this.senderName);
        parcel.writeString(this.ringtoneUri);
        parcel.writeString(this.protocolVersion);
        parcel.writeInt(this.newMessageCount);
        parcel.writeString(this.securitySyncKey);
        parcel.writeString(this.signature);
        parcel.writeLong(this.policyKey);
        if (this.hostAuthRecv != null) {
            parcel.writeByte((byte) 1);
            this.hostAuthRecv.writeToParcel(parcel, i);
        } else {
            parcel.writeByte((byte) 0);
        }
        if (this.hostAuthSend != null) {
            parcel.writeByte((byte) 1);
            this.hostAuthSend.writeToParcel(parcel, i);
        } else {
            parcel.writeByte((byte) 0);
        }
        parcel.writeInt(this.calendarLookback);
        parcel.writeInt(this.peakSyncInterval);
        parcel.writeInt(this.peakSyncStartTimeHour);
        parcel.writeInt(this.peakSyncStartTimeMinute);
        parcel.writeInt(this.peakSyncEndTimeHour);
        parcel.writeInt(this.peakSyncEndTimeMinute);
        parcel.writeString(this.peakSyncDays);
        parcel.writeInt(this.peakSyncEnabled);
        parcel.writeInt(this.isPeakDuration);
        parcel.writeLong(this.downloadLimit);
        parcel.writeInt(this.syncLimit);
        parcel.writeByte(this.manualSyncInRoaming ? (byte) 1 : (byte) 0);
        parcel.writeString(this.signCertAlias);
        parcel.writeString(this.signingAlgorithm);
        parcel.writeString(this.encryptCertAlias);
        parcel.writeString(this.encryptionAlgorithm);
        parcel.writeByte(this.validated ? (byte) 1 : (byte) 0);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("displayName", this.displayName);
        contentValues.put("emailAddress", this.emailAddress);
        contentValues.put("syncKey", this.syncKey);
        contentValues.put("syncLookback", Integer.valueOf(this.syncLookback));
        contentValues.put("syncInterval", Integer.valueOf(this.syncInterval));
        contentValues.put("hostAuthKeyRecv", Long.valueOf(this.hostAuthKeyRecv));
        contentValues.put("hostAuthKeySend", Long.valueOf(this.hostAuthKeySend));
        contentValues.put("flags", Integer.valueOf(this.flags));
        contentValues.put("compatibilityUuid", this.compatibilityUuid);
        contentValues.put("senderName", this.senderName);
        contentValues.put("ringtoneUri", this.ringtoneUri);
        contentValues.put("protocolVersion", this.protocolVersion);
        contentValues.put("newMessageCount", Integer.valueOf(this.newMessageCount));
        contentValues.put("securitySyncKey", this.securitySyncKey);
        contentValues.put("signature", this.signature);
        contentValues.put("policyKey", Long.valueOf(this.policyKey));
        contentValues.put("pingDuration", Long.valueOf(this.pingDuration));
        contentValues.put("isDefault", Boolean.valueOf(this.isDefault));
        contentValues.put("calendarLookback", Integer.valueOf(this.calendarLookback));
        contentValues.put("peakSyncInterval", Integer.valueOf(this.peakSyncInterval));
        contentValues.put("peakSyncStartTimeHour", Integer.valueOf(this.peakSyncStartTimeHour));
        contentValues.put("peakSyncStartTimeMinute", Integer.valueOf(this.peakSyncStartTimeMinute));
        contentValues.put("peakSyncEndTimeHour", Integer.valueOf(this.peakSyncEndTimeHour));
        contentValues.put("peakSyncEndTimeMinute", Integer.valueOf(this.peakSyncEndTimeMinute));
        contentValues.put("peakSyncDays", this.peakSyncDays);
        contentValues.put("peakSyncEnabled", Integer.valueOf(this.peakSyncEnabled));
        contentValues.put("isPeakDuration", Integer.valueOf(this.isPeakDuration));
        contentValues.put("downloadLimit", Long.valueOf(this.downloadLimit));
        contentValues.put("syncLimit", Integer.valueOf(this.syncLimit));
        contentValues.put("isManualSyncInRoaming", Boolean.valueOf(this.manualSyncInRoaming));
        contentValues.put("signCertAlias", this.signCertAlias);
        contentValues.put("signingAlgorithm", this.signingAlgorithm);
        contentValues.put("encryptCertAlias", this.encryptCertAlias);
        contentValues.put("encryptionAlgorithm", this.encryptionAlgorithm);
        contentValues.put("isValidated", Boolean.valueOf(this.validated));
        return contentValues;
    }

    @Override
    public int update(Context context, ContentValues contentValues) {
        // Values that do not set isDefault to true take the plain single-row path. Setting it to
        // true runs a two-step batch: first isDefault is cleared on every account, then the given
        // values are applied to this row, so at most one account ends up as default. The batch
        // returns 1 on success without counting the changed rows, and 0 when it fails.
        if (!contentValues.containsKey("isDefault") || !contentValues.getAsBoolean("isDefault").booleanValue()) {
            return super.update(context, contentValues);
        }
        LogUtils.d("Account", "defaultaccount->start update: accountId:" + this.id + "; start reset other accounts' isdefault to 0.");
        ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("isDefault", (Boolean) false);
        arrayList.add(ContentProviderOperation.newUpdate(CONTENT_URI).withValues(contentValues2).build());
        arrayList.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(CONTENT_URI, this.id)).withValues(contentValues).build());
        try {
            context.getContentResolver().applyBatch("com.android.email.provider", arrayList);
            return 1;
        } catch (OperationApplicationException e) {
            LogUtils.w("Account", "update->OperationApplicationException:" + e.getMessage());
            return 0;
        } catch (RemoteException e2) {
            LogUtils.w("Account", "update->RemoteException:" + e2.getMessage());
            return 0;
        }
    }
    /** The same as getActualSyncInterval. */
    public int getSyncInterval(Context context, boolean checkRoaming) {
        return getActualSyncInterval(context, checkRoaming);
    }

    public static Account restoreAccountWithId(Context context, long id) {
        return restoreAccount(context, id);
    }

    public static Account getAccountForMessageId(Context context, long messageId) {
        return restoreAccountForMessage(context, messageId);
    }

    public static boolean isValidId(Context context, long id) {
        return exists(context, id);
    }

    public void setDefaultAccount(boolean isDefault) {
        setDefault(isDefault);
    }

    public boolean isSyncDisabledWhenRoaming() {
        // Tests the same 0x4000 bit that isRoamingSyncRestricted checks, but without looking at
        // the network.
        return (this.flags & FLAGS_SYNC_DISABLED_WHEN_ROAMING) != 0;
    }

    public Uri getAccountUri() {
        return getUri();
    }

    /** The account's name among the system accounts: its address. */
    public String getAccountName() {
        return this.emailAddress;
    }

    /**
     * The POP3 server sync mode, kept in bits 2-3 of flags (the bits the sync settings screen
     * returns for server sync); 2 means new mail is checked on the server.
     */
    public int getServerSyncMode() {
        // Reads the same bits 2-3 as getSecurityMode, so the two methods always return the same
        // number: flags 0x08 gives 2.
        return (this.flags & 0x0C) >> 2;
    }

    /** Whether mail is also kept in sync locally, flag bit 0x8000 (see the sync settings screen). */
    public boolean isLocalSyncEnabled() {
        // True when bit 0x8000 is set; no other bit affects the result.
        return (this.flags & 0x8000) != 0;
    }

    public static boolean isAccountExist(Context context, long id) {
        return exists(context, id);
    }

    /**
     * The account stored under a system account's name (its address), the Exchange one for an
     * Exchange system account; null when none is.
     */
    public static Account restoreAccountFromAndroidAccount(Context context,
            android.accounts.Account account) {
        // A null system account returns null. Otherwise an Exchange-typed account goes through the
        // scan that checks the protocol, and any other type takes the first row with the address.
        if (account == null) {
            return null;
        }
        return "com.android.email.exchange".equalsIgnoreCase(account.type)
                ? getExchangeAccount(context, account) : restoreAccountByAddress(context, account.name);
    }

    /** Calendars of the account are kept under its address. */
    public String getCalendarAccountName() {
        return this.emailAddress;
    }

    /** The part of the address after "@", or null without an address. */
    public String getDomain() {
        if (this.emailAddress == null) {
            return null;
        }
        int at = this.emailAddress.indexOf('@');
        return at >= 0 ? this.emailAddress.substring(at + 1) : null;
    }

    public String getCertificateAlias() {
        return this.signCertAlias;
    }

    public String getEncryptionCertificateAlias() {
        return this.encryptCertAlias;
    }

    public String getSignatureAlgorithm() {
        return this.signingAlgorithm;
    }

    public HostAuth getHostAuth(Context context) {
        // Returns the receiving side, creating and caching an empty HostAuth when hostAuthKeyRecv
        // is 0.
        return getHostAuthRecv(context);
    }

    public HostAuth getOrCreateRecvAuth(Context context) {
        return getHostAuthRecv(context);
    }

    public HostAuth getOrCreateSendAuth(Context context) {
        // Returns the sending side and caches it, with the same lazy rules as getHostAuthSend.
        return getHostAuthSend(context);
    }
}
