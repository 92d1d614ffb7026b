package com.android.email;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;
import com.android.mail.utils.AccountUtils;
import com.hihonor.cust.HnCustUtils;

/**
 * The security policies that Exchange servers set for their accounts: stores each account's
 * policy, checks whether the device meets it (a screen lock when a password is required, storage
 * encryption when asked) and holds an account's sync while it doesn't.
 */
public class SecurityPolicy {
    private static final String TAG = "SecurityPolicy";

    /** Device policy messages (EmailBroadcastProcessorService.sendDevicePolicyMessage). */
    public static final int DEVICE_ADMIN_MESSAGE_ENABLED = 1;
    public static final int DEVICE_ADMIN_MESSAGE_DISABLED = 2;
    public static final int DEVICE_ADMIN_MESSAGE_PASSWORD_CHANGED = 3;
    public static final int DEVICE_ADMIN_MESSAGE_PASSWORD_EXPIRING = 4;

    private static SecurityPolicy instance;

    private final Context context;
    private final HnCustSecurityPolicy custPolicy;

    private SecurityPolicy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        HnCustSecurityPolicy cust = HnCustUtils.createObj(HnCustSecurityPolicy.class, this.context);
        custPolicy = cust != null ? cust : new HnCustSecurityPolicy(this.context);
    }

    public static synchronized SecurityPolicy getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityPolicy(context);
        }
        return instance;
    }

    /** Whether the device meets the policy now; a null policy is met by any device. */
    public boolean isActive(Policy policy) {
        if (policy == null) {
            return true;
        }
        int inactiveReasons = 0;
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        if (policy.passwordMode != 0 && (keyguard == null || !keyguard.isDeviceSecure())) {
            inactiveReasons |= 1;
        }
        if (policy.requireEncryption) {
            DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
            int status = dpm == null ? DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED
                    : dpm.getStorageEncryptionStatus();
            if (status != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                    && status != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER
                    && status != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY) {
                inactiveReasons |= 2;
            }
        }
        inactiveReasons = custPolicy.updateInactiveReasons(policy, null, inactiveReasons);
        return inactiveReasons == 0;
    }

    /** Whether the device can meet the policy at all: encryption asked of a device without it can't be. */
    public boolean isSupported(Policy policy) {
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        return policy == null || !policy.requireEncryption || (dpm != null
                && dpm.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED);
    }

    /**
     * Stores the server's policy and policy key for the account; the account is held while the
     * device doesn't meet the policy. A null policy removes the account's policy.
     */
    public void setAccountPolicy(long accountId, Policy policy, String securityKey) {
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account == null) {
            LogUtils.w(TAG, "setAccountPolicy->no account %d", accountId);
            return;
        }
        ContentValues values = new ContentValues();
        if (policy == null) {
            values.put("policyKey", 0L);
        } else {
            if (account.policyKey > 0) {
                policy.id = account.policyKey;
                policy.update(context, policy.toContentValues());
            } else {
                policy.save(context);
            }
            values.put("policyKey", policy.id);
        }
        values.put("securitySyncKey", securityKey);
        boolean hold = !isActive(policy);
        int flags = hold ? account.flags | Account.FLAGS_SECURITY_HOLD
                : account.flags & ~Account.FLAGS_SECURITY_HOLD;
        values.put("flags", flags);
        account.update(context, values);
        if (hold && isSupported(policy)) {
            NotificationController.getInstance(context).showSecurityNeededNotification(account);
        } else if (hold) {
            NotificationController.getInstance(context).showSecurityUnsupportedNotification(account);
        }
    }

    /** Holds or releases the account's sync. */
    public void setAccountHoldFlag(long accountId, boolean hold) {
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("flags", hold ? account.flags | Account.FLAGS_SECURITY_HOLD
                : account.flags & ~Account.FLAGS_SECURITY_HOLD);
        account.update(context, values);
        if (!hold && account.isSecurityHold()) {
            // Released: the notice goes and the account syncs at once.
            NotificationController.getInstance(context).cancelSecurityNotification(accountId);
            AccountUtils.syncAccount(context, account);
        }
    }

    /** Re-checks every account that has a policy: holds those not met, releases the others. */
    private void updateHolds(boolean forceHold) {
        try (Cursor cursor = context.getContentResolver().query(Account.CONTENT_URI,
                new String[] {"_id", "policyKey"}, "policyKey>0", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Policy policy = Policy.restorePolicyWithId(context, cursor.getLong(1));
                setAccountHoldFlag(cursor.getLong(0), forceHold || !isActive(policy));
            }
        }
    }

    /** Carries out a wipe the server ordered: the accounts' data is removed from the device. */
    public void remoteWipe() {
        LogUtils.w(TAG, "remoteWipe->removing all accounts");
        for (Account account : Account.getAllAccounts(context)) {
            context.getContentResolver().delete(account.getAccountUri(), null, null);
        }
        // The system's accounts follow at once.
        com.android.email.provider.AccountReconciler.reconcileAccounts(context);
    }

    /**
     * The id of the account whose policy has the shortest password expiration, or -1 when no
     * policy makes passwords expire.
     */
    public static long findShortestExpiration(Context context) {
        long accountId = -1;
        int shortest = Integer.MAX_VALUE;
        try (Cursor cursor = context.getContentResolver().query(Account.CONTENT_URI,
                new String[] {"_id", "policyKey"}, "policyKey>0", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Policy policy = Policy.restorePolicyWithId(context, cursor.getLong(1));
                if (policy != null && policy.passwordExpirationDays > 0
                        && policy.passwordExpirationDays < shortest) {
                    shortest = policy.passwordExpirationDays;
                    accountId = cursor.getLong(0);
                }
            }
        }
        return accountId;
    }

    /** Reacts to a change of the device's security state. */
    public static void handleDevicePolicyMessage(Context context, int message) {
        SecurityPolicy policy = getInstance(context);
        switch (message) {
            case DEVICE_ADMIN_MESSAGE_ENABLED:
            case DEVICE_ADMIN_MESSAGE_PASSWORD_CHANGED:
                policy.updateHolds(false);
                break;
            case DEVICE_ADMIN_MESSAGE_DISABLED:
                policy.updateHolds(true);
                break;
            case DEVICE_ADMIN_MESSAGE_PASSWORD_EXPIRING:
                LogUtils.i(TAG, "handleDevicePolicyMessage->password expiring, account %d",
                        findShortestExpiration(context));
                break;
            default:
                LogUtils.w(TAG, "handleDevicePolicyMessage->unknown message %d", message);
                break;
        }
    }
}
