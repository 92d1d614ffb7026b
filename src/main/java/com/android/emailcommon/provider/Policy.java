/*
 * Carries an account's server security rules between a database row and an Android Parcel. restore
 * reads the 24 CONTENT_PROJECTION columns by position, and toContentValues writes the 23 columns
 * other than the id. writeToParcel and the Parcel constructor use one shared order and write each
 * boolean as the int 1 or 0. A new rule therefore has to be added to the projection, the fields,
 * restore, toContentValues and both Parcel methods at matching positions. isValidPolicy only
 * checks whether a row with a given key exists, without loading it.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The security rules an Exchange server set for an account: password, encryption, device and
 * sync limits. An account refers to its row through policyKey.
 */
public final class Policy extends EmailContent implements EmailContent.PolicyColumns, Parcelable {
    public static final String TABLE_NAME = "Policy";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI_BASE + "/policy");

    /**
     * restore depends on these positions. Index 0 is ID; 7, 8, 10 to 17 and 22 are booleans; 9 and
     * 18 to 21 are ints, with FLAGS at 21; and 23 is the only string, UNSUPPORTED_POLICIES.
     */
    public static final String[] CONTENT_PROJECTION = {ID, PASSWORD_MODE, PASSWORD_MIN_LENGTH,
            PASSWORD_MAX_FAILS, PASSWORD_HISTORY, PASSWORD_EXPIRATION_DAYS, PASSWORD_COMPLEX_CHARS,
            PASSWORD_RECOVERY_ENABLED, SIMPLE_PASSWORD_ALLOWED, MAX_SCREEN_LOCK_TIME,
            REQUIRE_ENCRYPTION, REQUIRE_ENCRYPTION_EXTERNAL, REQUIRE_SD_CARD_ENCRYPTION,
            REQUIRE_MANUAL_SYNC_WHEN_ROAMING, MANUAL_SYNC_ROAMING, DONT_ALLOW_CAMERA,
            DONT_ALLOW_ATTACHMENTS, HAS_CUSTOM_RESTRICTION, MAX_ATTACHMENT_SIZE, MAX_EMAIL_LOOKBACK,
            MAX_CALENDAR_LOOKBACK, FLAGS, SUPPORTED, UNSUPPORTED_POLICIES};

    /**
     * createFromParcel rebuilds a Policy through the Parcel constructor; newArray only allocates
     * the array.
     */
    public static final Parcelable.Creator<Policy> CREATOR = new Parcelable.Creator<Policy>() {
        @Override
        public Policy createFromParcel(Parcel in) {
            return new Policy(in);
        }

        @Override
        public Policy[] newArray(int size) {
            return new Policy[size];
        }
    };

    public int passwordMode;
    public int passwordMinLength;
    public int passwordMaxFails;
    public int passwordHistory;
    public int passwordExpirationDays;
    public int passwordComplexChars;
    public boolean passwordRecoveryEnabled;
    /**
     * simplePasswordAllowed starts true, unlike the other boolean rules, so a new Policy allows
     * simple passwords until a stored or parcelled value says otherwise.
     */
    public boolean simplePasswordAllowed = true;
    public int maxScreenLockTime;
    public boolean requireEncryption;
    public boolean requireEncryptionExternal;
    public boolean requireSdCardEncryption;
    public boolean requireManualSyncWhenRoaming;
    public boolean manualSyncRoaming;
    public boolean dontAllowCamera;
    public boolean dontAllowAttachments;
    public boolean hasCustomRestriction;
    public int maxAttachmentSize;
    public int maxEmailLookback;
    public int maxCalendarLookback;
    public int flags;
    /** False when the server asked for a rule this device cannot enforce. */
    public boolean supported = true;
    /** The rules that cannot be enforced, packed for display; null when there are none. */
    public String unsupportedPolicies;

    public Policy() {
        baseUri = CONTENT_URI;
    }

    public Policy(Parcel in) {
        // Values are read in the order writeToParcel writes them: the id, then each rule in field
        // order, with booleans read back from ints.
        baseUri = CONTENT_URI;
        id = in.readLong();
        passwordMode = in.readInt();
        passwordMinLength = in.readInt();
        passwordMaxFails = in.readInt();
        passwordHistory = in.readInt();
        passwordExpirationDays = in.readInt();
        passwordComplexChars = in.readInt();
        // Only 1 becomes true; writeToParcel always writes 1 or 0.
        passwordRecoveryEnabled = in.readInt() == 1;
        simplePasswordAllowed = in.readInt() == 1;
        maxScreenLockTime = in.readInt();
        requireEncryption = in.readInt() == 1;
        requireEncryptionExternal = in.readInt() == 1;
        requireSdCardEncryption = in.readInt() == 1;
        requireManualSyncWhenRoaming = in.readInt() == 1;
        manualSyncRoaming = in.readInt() == 1;
        dontAllowCamera = in.readInt() == 1;
        dontAllowAttachments = in.readInt() == 1;
        hasCustomRestriction = in.readInt() == 1;
        maxAttachmentSize = in.readInt();
        maxEmailLookback = in.readInt();
        maxCalendarLookback = in.readInt();
        flags = in.readInt();
        // supported follows flags and comes just before the only string, in the same place as in
        // writeToParcel.
        supported = in.readInt() == 1;
        unsupportedPolicies = in.readString();
    }

    public static Policy restorePolicyWithId(Context context, long id) {
        return restoreContentWithId(context, Policy.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    public static Policy restorePolicy(Context context, long id) {
        return restorePolicyWithId(context, id);
    }

    /** Whether a policy row with the key exists. */
    public static boolean isValidPolicy(Context context, long policyKey) {
        // This selects the ID of the row with that key, with -1 as the default. The result is true
        // only when the value differs from -1, so a key of -1 gives false either way.
        return getFirstLong(context, CONTENT_URI, ID, ID + "=?",
                new String[]{Long.toString(policyKey)}, -1L) != -1L;
    }

    @Override
    public void restore(Cursor cursor) {
        baseUri = CONTENT_URI;
        // Columns are read by index in CONTENT_PROJECTION order, and a stored boolean counts as
        // true only when it equals 1.
        id = cursor.getLong(0);
        passwordMode = cursor.getInt(1);
        passwordMinLength = cursor.getInt(2);
        passwordMaxFails = cursor.getInt(3);
        passwordHistory = cursor.getInt(4);
        passwordExpirationDays = cursor.getInt(5);
        passwordComplexChars = cursor.getInt(6);
        passwordRecoveryEnabled = cursor.getInt(7) == 1;
        simplePasswordAllowed = cursor.getInt(8) == 1;
        maxScreenLockTime = cursor.getInt(9);
        requireEncryption = cursor.getInt(10) == 1;
        requireEncryptionExternal = cursor.getInt(11) == 1;
        requireSdCardEncryption = cursor.getInt(12) == 1;
        requireManualSyncWhenRoaming = cursor.getInt(13) == 1;
        manualSyncRoaming = cursor.getInt(14) == 1;
        dontAllowCamera = cursor.getInt(15) == 1;
        dontAllowAttachments = cursor.getInt(16) == 1;
        hasCustomRestriction = cursor.getInt(17) == 1;
        maxAttachmentSize = cursor.getInt(18);
        maxEmailLookback = cursor.getInt(19);
        maxCalendarLookback = cursor.getInt(20);
        flags = cursor.getInt(21);
        supported = cursor.getInt(22) == 1;
        // A null UNSUPPORTED_POLICIES column leaves the field null, matching the
        // no-unsupported-rules case.
        unsupportedPolicies = cursor.getString(23);
    }

    @Override
    public ContentValues toContentValues() {
        // ID is not written; the 23 values cover every other column.
        ContentValues values = new ContentValues();
        values.put(PASSWORD_MODE, passwordMode);
        values.put(PASSWORD_MIN_LENGTH, passwordMinLength);
        values.put(PASSWORD_MAX_FAILS, passwordMaxFails);
        values.put(PASSWORD_HISTORY, passwordHistory);
        values.put(PASSWORD_EXPIRATION_DAYS, passwordExpirationDays);
        values.put(PASSWORD_COMPLEX_CHARS, passwordComplexChars);
        values.put(PASSWORD_RECOVERY_ENABLED, passwordRecoveryEnabled);
        values.put(SIMPLE_PASSWORD_ALLOWED, simplePasswordAllowed);
        values.put(MAX_SCREEN_LOCK_TIME, maxScreenLockTime);
        values.put(REQUIRE_ENCRYPTION, requireEncryption);
        values.put(REQUIRE_ENCRYPTION_EXTERNAL, requireEncryptionExternal);
        values.put(REQUIRE_SD_CARD_ENCRYPTION, requireSdCardEncryption);
        values.put(REQUIRE_MANUAL_SYNC_WHEN_ROAMING, requireManualSyncWhenRoaming);
        values.put(MANUAL_SYNC_ROAMING, manualSyncRoaming);
        values.put(DONT_ALLOW_CAMERA, dontAllowCamera);
        values.put(DONT_ALLOW_ATTACHMENTS, dontAllowAttachments);
        values.put(HAS_CUSTOM_RESTRICTION, hasCustomRestriction);
        values.put(MAX_ATTACHMENT_SIZE, maxAttachmentSize);
        values.put(MAX_EMAIL_LOOKBACK, maxEmailLookback);
        values.put(MAX_CALENDAR_LOOKBACK, maxCalendarLookback);
        values.put(FLAGS, flags);
        values.put(SUPPORTED, supported);
        values.put(UNSUPPORTED_POLICIES, unsupportedPolicies);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match Policy(Parcel): long id, six ints, two booleans,
        // maxScreenLockTime, eight booleans, four ints, supported, then the string.
        dest.writeLong(id);
        dest.writeInt(passwordMode);
        dest.writeInt(passwordMinLength);
        dest.writeInt(passwordMaxFails);
        dest.writeInt(passwordHistory);
        dest.writeInt(passwordExpirationDays);
        dest.writeInt(passwordComplexChars);
        dest.writeInt(passwordRecoveryEnabled ? 1 : 0);
        dest.writeInt(simplePasswordAllowed ? 1 : 0);
        dest.writeInt(maxScreenLockTime);
        dest.writeInt(requireEncryption ? 1 : 0);
        dest.writeInt(requireEncryptionExternal ? 1 : 0);
        dest.writeInt(requireSdCardEncryption ? 1 : 0);
        dest.writeInt(requireManualSyncWhenRoaming ? 1 : 0);
        dest.writeInt(manualSyncRoaming ? 1 : 0);
        dest.writeInt(dontAllowCamera ? 1 : 0);
        dest.writeInt(dontAllowAttachments ? 1 : 0);
        dest.writeInt(hasCustomRestriction ? 1 : 0);
        dest.writeInt(maxAttachmentSize);
        dest.writeInt(maxEmailLookback);
        dest.writeInt(maxCalendarLookback);
        // The parameter named flags shadows the field, so this.flags is needed to write the policy
        // flags rather than the parcel flags.
        dest.writeInt(this.flags);
        dest.writeInt(supported ? 1 : 0);
        dest.writeString(unsupportedPolicies);
    }
}
