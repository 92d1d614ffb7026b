/*
 * Handles MDM broadcasts on an intent-handler thread through a lazily created singleton. Each
 * broadcast carries a nested intent, and its "PolicyName" extra picks the action. Account-config
 * policies build an EmailAccount or ExchangeAccount from the nested extras and pass it to
 * MdmPolicyManager. Admin-removal, IMAP/POP3 and forwarding policies change settings in
 * MdmPolicyManager. Any other name goes to the S/MIME handler in HnEmailMdmBroadcastServiceEx.
 * Failures are logged, not rethrown.
 */
package com.hihonor.emailmdm;

import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.hihonor.mail.utils.IntentHandlerThread;

public class EmailMDMBroadcastService extends IntentHandlerThread {

    private static final String TAG = "HnEmailMDM->EmailMDMBroadcastService";

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed object.
     */
    private static volatile EmailMDMBroadcastService instance;

    private EmailMDMBroadcastService() {
    }

    public static EmailMDMBroadcastService getInstance() {
        // The outer check skips locking once set; the inner check stops two racing threads from
        // each creating an instance.
        if (instance == null) {
            synchronized (EmailMDMBroadcastService.class) {
                if (instance == null) {
                    instance = new EmailMDMBroadcastService();
                }
            }
        }
        return instance;
    }

    /**
     * Applies the forwarding policy; with null extras it does nothing.
     */
    private void handleForwardingPolicy(Context context, Bundle extras, String policyName) {
        if (extras != null) {
            String emailAddresss = extras.getString("email_address", "");
            String disableForwarding = extras.getString("email_forward", "");
            // Both values must be present; a missing key yields "" here, so the policy is left
            // unchanged.
            if (TextUtils.isEmpty(emailAddresss) || TextUtils.isEmpty(disableForwarding)) {
                LogUtils.w(TAG, "MDM6->onHandleIntent->emailAddress or disableForwarding is null");
                return;
            }
            LogUtils.i(TAG, "MDM6->onHandleIntent-> disableForwarding:" + disableForwarding);
            // The extra means "disable forwarding", so it is inverted. parseBoolean is true only
            // for "true", ignoring case: "TRUE" gives isAllowForward false, while "yes" gives
            // true.
            boolean isAllowForward = !Boolean.parseBoolean(disableForwarding);
            MdmPolicyManager.getInstance().setAllowForward(context, policyName, emailAddresss,
                    isAllowForward);
        }
    }

    /**
     * Unwraps the forwarded MDM intent and dispatches it by its policy name.
     */
    @Override
    protected void handleIntent(Intent broadcastIntent) {
        try {
            Intent intent = null;
            if (null != broadcastIntent) {
                // The policy data sits in an intent nested under EXTRA_INTENT; a null broadcast or
                // a missing nested intent returns without action.
                intent = broadcastIntent.getParcelableExtra("android.intent.extra.INTENT");
            }
            if (intent == null) {
                return;
            }
            Bundle extras = intent.getExtras();
            String policyName = intent.getStringExtra("PolicyName");
            String packageName = intent.getStringExtra("MDMName");
            LogUtils.i(TAG, "onHandleIntent->PolicyName: " + policyName + "MDMName: " + packageName);
            EmailApplication context = EmailApplication.getInstance();
            if ("email_account_config".equals(policyName)) {
                EmailAccount emailAccount = new EmailAccount(extras);
                MdmPolicyManager.getInstance().getEmailAccountPolicy().configAccount(emailAccount);
                return;
            }
            if ("exchange_account_config".equals(policyName)) {
                ExchangeAccount exchangeAccount = new ExchangeAccount(extras);
                // The S/MIME helper gets this ExchangeAccount before configExchangeAccount
                // receives the same object.
                HnEmailMdmBroadcastServiceEx.getInstance()
                        .addSmimeToExchangeAccount(context, exchangeAccount);
                MdmPolicyManager.getInstance().getExchangeAccountPolicy().configExchangeAccount(exchangeAccount);
                return;
            }
            if ("mdm_policy_removed".equals(policyName)) {
                MdmPolicyManager.getInstance().onActiveAdminRemoved(context, packageName);
                return;
            }
            if ("email-disable-imap-pop3".equals(policyName)) {
                if (extras != null) {
                    // getBoolean returns false when the key is absent or not a boolean, so
                    // IMAP/POP3 stays allowed in those cases.
                    boolean disabled = extras.getBoolean("email_forward", false);
                    LogUtils.i(TAG, "onHandleIntent->isDisallowImapPop3: " + disabled);
                    MdmPolicyManager.getInstance().setAllowPop3Imap(!disabled);
                }
                return;
            }
            if ("email-disable-forwarding".equals(policyName)) {
                handleForwardingPolicy(context, extras, policyName);
                return;
            }
            // Fallback for every unmatched policy name, including a null one.
            HnEmailMdmBroadcastServiceEx.getInstance().handleSmimePolicy(context, extras,
                    policyName);
        } catch (BadParcelableException parcelableException) {
            LogUtils.e(TAG, "onHandleIntent-> BadParcelableException: "
                    + parcelableException.toString());
        } catch (RuntimeException runtimeException) {
            LogUtils.e(TAG, "onHandleIntent-> RuntimeException : " + runtimeException.toString());
        } catch (Exception exception) {
            LogUtils.e(TAG, "onHandleIntent Unkown exception");
        }
    }
}
