/*
 * Turns MDM S/MIME policy broadcasts into per-address settings in MdmPolicyManager and copies
 * those settings back into an ExchangeAccount. handleSmimePolicy stores the alias and the
 * force-required flag under certificate type 1 for signing or 2 for encryption, chosen from the
 * intent action. addSmimeToExchangeAccount reads both types back for the account's address. Both
 * methods return at once when SmimeUtilities.isHnSmimeEnabled is false.
 */
package com.hihonor.emailmdm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.security.SmimeUtilities;

/**
 * HnEmailMdmBroadcastServiceExImpl.
 */
public class HnEmailMdmBroadcastServiceExImpl extends HnEmailMdmBroadcastServiceEx {
    private static final String TAG = "HnEmailMdmBroadcastServiceExImpl";

    private static final String EXCHANGE_FORCE_SMIME_SIGN = "exchange_force_smime_sign";

    private static final String EXCHANGE_FORCE_SMIME_ENCRYPTION =
            "exchange_force_smime_encryption";

    private static final String BUNDLE_SMIME_FORCE_REQUIRED = "force_required";

    private static final String BUNDLE_SMIME_ALIAS = "force_alias";

    private static final String BUNDLE_EMAIL_ADDRESS = "email_address";

    /**
     * handleSmimePolicy.
     *
     * @param context context.
     * @param bundle bundle.
     * @param intentActon intentActon.
     */
    @Override
    public void handleSmimePolicy(Context context, Bundle bundle,
            String intentActon) {
        if (!SmimeUtilities.isHnSmimeEnabled()) {
            return;
        }
        LogUtils.i(TAG, "handleSmimePolicy ");
        int certType;
        // Any action other than the two force-S/MIME actions is ignored.
        if (EXCHANGE_FORCE_SMIME_SIGN.equals(intentActon)) {
            certType = 1;
        } else if (EXCHANGE_FORCE_SMIME_ENCRYPTION.equals(intentActon)) {
            certType = 2;
        } else {
            return;
        }

        if (bundle != null) {
            String emailAddress = bundle.getString(BUNDLE_EMAIL_ADDRESS);
            // A missing alias is stored as an empty string, not null.
            String alias = bundle.getString(BUNDLE_SMIME_ALIAS, "");
            // getInt gives 0 when the key is absent, so a missing flag is stored as not required,
            // and only a negative value sent on purpose skips the boolean update below.
            int requied = bundle.getInt(BUNDLE_SMIME_FORCE_REQUIRED);
            // Policies are keyed by email address, so a bundle without one stores nothing.
            if (TextUtils.isEmpty(emailAddress)) {
                return;
            }
            MdmPolicyManager.getInstance().setExchangeAccountInt(context, emailAddress,
                    alias, certType);

            if (requied >= 0) {
                MdmPolicyManager.getInstance().setExchangeAccountBoolean(context,
                        emailAddress, requied == 1, certType);
            }
        }
    }

    /**
     * addSmimeToExchangeAccount.
     *
     * @param context context.
     * @param exAcc exAcc.
     */
    @Override
    public void addSmimeToExchangeAccount(Context context, ExchangeAccount exAcc) {
        if (!SmimeUtilities.isHnSmimeEnabled()) {
            return;
        }
        if (exAcc == null) {
            return;
        }
        exAcc.setForceSignAlias(MdmPolicyManager.getInstance().getExchangeAccountString(
                context,
                exAcc.getEmailAddress(), 1));
        exAcc.setForceEncSign(MdmPolicyManager.getInstance().getExchangeAccountString(context,
                exAcc.getEmailAddress(), 2));
        boolean isForceSign = MdmPolicyManager.getInstance().isExchangePolicyAllowed(context,
                exAcc.getEmailAddress(), 1);
        boolean isForceEnc = MdmPolicyManager.getInstance().isExchangePolicyAllowed(context,
                exAcc.getEmailAddress(), 2);
        // The two force flags are passed to the account as the strings "1" and "0" and not as
        // booleans.
        exAcc.setForceSmimeSign(isForceSign ? "1" : "0");
        exAcc.setForceSmimeEncryption(isForceEnc ? "1" : "0");
    }
}
