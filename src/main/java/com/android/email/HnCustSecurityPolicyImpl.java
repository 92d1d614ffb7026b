/*
 * Device-specific security policy behaviour, switched on by system properties. Two properties are
 * read once at class load into IS_SECURITY_NOTIFICATION and IS_FORBIDDEN_SIMPLE_PWD. When the
 * simple-password flag is set, query projections gain one extra column and account policy flags
 * are ORed into the aggregate. Applying active policies may broadcast a screen-lock intent, and
 * the roaming method forces manual sync while roaming in every account row and in its preferences.
 * A security notification is shown only for accounts whose receive host matches one fixed server
 * name; hooks not overridden here keep the base class's pass-through behaviour.
 */
package com.android.email;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.ui.HnCustConversationSyncDisabledTipViewImpl;
import com.android.mail.utils.LogUtils;
import com.hihonor.email.activity.setup.HnCustSyncScheduleActivityImpl;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnCustSecurityPolicyImpl extends HnCustSecurityPolicy {

    private static final String TAG = "HnCustSecurityPolicyImpl";

    /**
     * Both flags are fixed when the class loads, so a later change to either property is not seen
     * by this class.
     */
    private static final boolean IS_SECURITY_NOTIFICATION = "true".equals(
            HnUtility.invokeSystemProperties("ro.config.show_security_notify", "false", "get"));
    private static final boolean IS_FORBIDDEN_SIMPLE_PWD = "true".equals(
            HnUtility.invokeSystemProperties("ro.config.not_allow_simple_pwd", "false", "get"));

    private static final String STRING_BOOLEAN_TRUE = "true";
    private static final String STRING_BOOLEAN_FALSE = "false";
    private static final String STRING_METHOD_GET = "get";

    private static final String OUTLOOK_OFFICE365_SERVER = "outlook.office365.com";

    private static final String CHANGE_SCREEN_LOCK_ACTION
            = "com.hihonor.exchange.CHANGE_SCREEN_LOCK_AFTER_TIMEOUT";

    private static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 16777216;

    /**
     * Context kept from the constructor; it is used only to send the screen-lock broadcast.
     */
    private Context mContext;

    public HnCustSecurityPolicyImpl(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setActivePoliciesExtend() {
        sendScreenLockBroadcast();
    }

    @Override
    public String[] checkAndUpdateContentProjection(String[] projection) {
        // Copies the projection into an array one longer and puts "dontAllowSimpleDevicePassword"
        // at the end, at index projection.length. For example, {a, b} becomes {a, b,
        // dontAllowSimpleDevicePassword}. Each call appends the column again, so an array that was
        // already extended gets it a second time. A null projection, or the flag being off,
        // returns the input as given.
        if (IS_FORBIDDEN_SIMPLE_PWD && projection != null) {
            int len = projection.length;
            String[] newProjection = new String[len + 1];
            int i = 0;
            for (String col : projection) {
                newProjection[i] = col;
                i++;
            }
            newProjection[i] = "dontAllowSimpleDevicePassword";
            return newProjection;
        }
        return projection;
    }

    private void sendScreenLockBroadcast() {
        // Unlike the class-level flags, this property is read on every call, so a change takes
        // effect the next time active policies are applied.
        if (STRING_BOOLEAN_TRUE.equals(HnUtility.invokeSystemProperties("hn_exchange_security_policy",
                STRING_BOOLEAN_FALSE, STRING_METHOD_GET))) {
            Intent lockedIntent = new Intent(CHANGE_SCREEN_LOCK_ACTION);
            // setFlags replaces all flags on the new intent with this single constant instead of
            // adding it.
            lockedIntent.setFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
            mContext.sendBroadcast(lockedIntent);
        }
    }

    /**
     * set roaming settings to manual for all accounts
     *
     * @param context -application context
     * @return -return true if updated successfully else false
     */
    @Override
    public boolean setRoamingSettingToManualForAll(Context context) {
        boolean ret = false;
        // Returns false without touching anything when the feature is unsupported or the context
        // is null.
        if (!HnCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming() || context == null) {
            return ret;
        }

        // The manual-in-roaming policy must also be set for this context before any account is
        // changed.
        if (!HnCustSyncScheduleActivityImpl.isManualInRoamingPolicySet(context)) {
            return ret;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("isManualSyncInRoaming", 1);
            Uri uri = Account.CONTENT_URI;
            // A null selection updates every account row, so all accounts get the manual-roaming
            // column set to 1 in one statement.
            int result = context.getContentResolver().update(uri, cv, null,
                    null);
            LogUtils.info(TAG, "updated roaming setting to manual for all. result=" + result);

            // The database column is written first; the loop below then mirrors it into each
            // account's per-address preferences and resets that account's dismiss count for the
            // roaming sync-off tip.
            String[] accIdProjection = new String[] { "emailAddress" };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, accIdProjection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    Context appContext = context.getApplicationContext();
                    do {
                        String emailAddress = cursor.getString(0);
                        // Rows with a null or empty address are skipped, because the preferences
                        // are looked up by address.
                        if (!TextUtils.isEmpty(emailAddress)) {
                            AccountPreferences accountPreferences = AccountPreferences
                                    .getInstance(appContext, emailAddress);
                            accountPreferences.setManualSyncWhileRoaming(true);
                            HnCustConversationSyncDisabledTipViewImpl.resetNumOfDismissesForAccountRoamingSyncOffInternal(
                                    context, accountPreferences);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally keeps the cursor from leaking when the loop throws; the
                // exception still reaches the outer catch.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Called only after both the database update and the preference loop have completed
            // without an exception.
            HnUtils.triggerPeriodSync(context);

            // The result depends only on the row count from the update: 3 rows updated gives true
            // and 0 gives false, however many preference entries were written.
            ret = result > 0 ? true : false;
        } catch (Exception ex) {
            // Any exception from the update, query, preferences or sync trigger is logged and
            // returns false, and changes already made are not rolled back.
            LogUtils.error(TAG, "exception while updating roaming-setting to manual for all accounts");
        }
        return ret;
    }

    @Override
    public void showSecurityNotification(Context context, Account account) {
        // Returns silently unless the property is on and both arguments are non-null.
        if (!IS_SECURITY_NOTIFICATION || context == null || account == null) {
            return;
        }

        HostAuth hostAuth = account.getHostAuthRecv(context);
        if (hostAuth == null) {
            return;
        }

        // This is an exact, case-sensitive match on the receive host address; any other host,
        // including a null address, shows nothing.
        if (!OUTLOOK_OFFICE365_SERVER.equals(hostAuth.address)) {
            return;
        }

        LogUtils.info(TAG, "showSecurityNotification->Notification shown for 365 Server");
        NotificationController mNotificationController = NotificationController
                .getInstance(context);
        mNotificationController.showSecurityNeededNotification(account);
    }

    @Override
    public void updateAggregatePolicy(Policy aggregatePolicy, Policy accountPolicy) {
        if (!IS_FORBIDDEN_SIMPLE_PWD || aggregatePolicy == null || accountPolicy == null) {
            return;
        }
        // ORs the account's bits into the aggregate in place: for example, aggregate 0b0100 with
        // account 0b0001 becomes 0b0101. Bits are only added here, never cleared.
        int newFlags = accountPolicy.flags | aggregatePolicy.flags;
        aggregatePolicy.flags = newFlags;
    }

}
