/*
 * Base S/MIME hooks for the account settings screen. getInstance returns the instance the
 * extension loader creates, or this base class when it gives null. The base adds no preference and
 * returns false for clicks, so no S/MIME entry appears and clicks go unhandled.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.android.emailcommon.provider.Account;
import com.hihonor.extemsion.HnExtensionUtils;

public class HnAccountSettingsFragmentSmimeEx {
    public static HnAccountSettingsFragmentSmimeEx getInstance() {
        HnAccountSettingsFragmentSmimeEx ext = (HnAccountSettingsFragmentSmimeEx)
                HnExtensionUtils.createObj(HnAccountSettingsFragmentSmimeEx.class);
        return ext != null ? ext : new HnAccountSettingsFragmentSmimeEx();
    }

    public boolean onPreferenceClick(Context context, Account account) {
        return false;
    }

    public void addSmimeSettingsPreference(Context ctx, PreferenceCategory preferenceCategory,
            Account account, Preference.OnPreferenceClickListener listener) {
        return;
    }

    /**
     * Listener of the S/MIME settings entry: told when its certificate list dialog goes away and
     * when the S/MIME credentials changed.
     */
    public interface SmimeCertListPreferenceListener extends Preference.OnPreferenceClickListener {
        void onListPrefDialogDestroyed();

        void reportSmimeCredentialsChanged();

        /**
         * The default returns false, so implementers only supply the two callbacks and their
         * clicks stay unconsumed.
         */
        @Override
        default boolean onPreferenceClick(Preference preference) {
            return false;
        }
    }
}
