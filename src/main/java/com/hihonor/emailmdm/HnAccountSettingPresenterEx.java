package com.hihonor.emailmdm;

import android.app.Activity;
import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.hihonor.extemsion.HnExtensionUtils;

/**
 * HnAccountSettingPresenterEx.
 */
public class HnAccountSettingPresenterEx {
    /**
     * Callback.
     */
    public interface Callback {
        /**
         * onAccountReady.
         *
         * @param address address.
         */
        void onAccountReady(String address);
    }

    /**
     * getInstance.
     *
     * @return HnAccountSettingPresenterEx presenter.
     */
    public static synchronized HnAccountSettingPresenterEx getInstance() {
        // Uses whatever HnExtensionUtils.createObj supplies for this class. When it returns null,
        // a plain base instance is used instead, and its methods do nothing or return defaults.
        HnAccountSettingPresenterEx hnAccountSettingPresenterEx =
                (HnAccountSettingPresenterEx) HnExtensionUtils.createObj(
                        HnAccountSettingPresenterEx.class);
        return hnAccountSettingPresenterEx == null ? new HnAccountSettingPresenterEx()
                : hnAccountSettingPresenterEx;
    }

    /**
     * init.
     *
     * @param activity activity.
     * @param callback callback.
     */
    public void init(Activity activity, Callback callback) {
    }

    /**
     * handleCertificationBlockAction.
     *
     * @param loginRecord loginRecord.
     * @param force force.
     */
    public void handleCertificationBlockAction(LoginRecord loginRecord, boolean force) {
    }

    /**
     * getCertBlockStatus.
     *
     * @return int.
     */
    public int getCertBlockStatus() {
        // Base default. HnAccountSettingPresenterExImpl returns 7, which is also the status its
        // getLoginStatusString checks for.
        return 5;
    }

    /**
     * isCertificationBlocked.
     *
     * @param loginRecord loginRecord.
     * @return boolean.
     */
    public boolean isCertificationBlocked(LoginRecord loginRecord) {
        return false;
    }

    /**
     * addForceSmimePolicy.
     *
     * @param account account.
     * @param record record.
     */
    public void addForceSmimePolicy(Account account, LoginRecord record) {
    }

    /**
     * getLoginStatusString.
     *
     * @param context context.
     * @param record record.
     * @return String.
     */
    public String getLoginStatusString(Context context, LoginRecord record) {
        // The record must be non-null; this base version only delegates to it.
        return record.getStatusText(context);
    }
}
