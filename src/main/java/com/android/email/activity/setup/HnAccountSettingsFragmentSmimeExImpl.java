/*
 * Adds an S/MIME encryption entry to the account settings category and opens the secure settings
 * screen when it is tapped. The flag read at construction gates both methods. On a tap the entry
 * first runs onPreferenceClick(ctx, account). If that starts the screen it returns true and the
 * caller's listener is skipped; otherwise the listener's result decides.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.mail.utils.Utils;
import com.hihonor.android.preference.PreferenceEx;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;

import java.util.Locale;
import java.util.Optional;

public class HnAccountSettingsFragmentSmimeExImpl extends HnAccountSettingsFragmentSmimeEx {
    private static final int ACCOUNT_SECURITY_SETTINGS_ORDER = 1;
    private static final String TAG = "HnAccountSettingsFragmentSmimeExImpl";
    /**
     * The flag is read once per instance, so a later change is not seen by this object.
     */
    private boolean mIsSmimeEnabled = SmimeUtilities.isHnSmimeEnabled();

    @Override
    public void addSmimeSettingsPreference(Context ctx, PreferenceCategory preferenceCategory,
            Account account, Preference.OnPreferenceClickListener listener) {
        if (!mIsSmimeEnabled) {
            return;
        } else if(preferenceCategory == null || account == null) {
            return;
        } else {
            // Locale.ENGLISH keeps the uppercased title the same on every device locale.
            preferenceCategory.setTitle(ctx.getResources().getString(R.string.account_advanced_settings)
                    .toUpperCase(Locale.ENGLISH));
            Preference securitySetting = new Preference(ctx);
            PreferenceEx.setPreferenceId(securitySetting, R.id.smime_security);
            securitySetting.setTitle(R.string.encrypt_eamil);
            securitySetting.setSummary(R.string.outgoing_mail_smime_settings);
            securitySetting.setWidgetLayoutResource(R.layout.preference_widget_arrow);
            securitySetting.setLayoutResource(R.layout.custom_signature_preference_layout);
            securitySetting.setOnPreferenceClickListener(
                    pref -> onPreferenceClick(ctx, account) || listener.onPreferenceClick(pref));
            // A low order value places the entry ahead of preferences with higher order values in
            // the category.
            securitySetting.setOrder(ACCOUNT_SECURITY_SETTINGS_ORDER);
            preferenceCategory.addPreference(securitySetting);
        }
    }

    @Override
    public boolean onPreferenceClick(Context context, Account account) {
        if (!mIsSmimeEnabled) {
            return false;
        } else if(account == null) {
            return false;
        } else {
            // An empty Optional returns false, which hands the click to the caller's listener.
            Optional<Intent> intentOptional = SecureSettingsActivity.createAccountIntent(context, account.id);
            if (!intentOptional.isPresent()) {
                return false;
            }
            Utils.safeStartActivityWithTag(context, intentOptional.get(), TAG);
            // One open event is reported, only after the start request has been made.
            EmailBigDataReport.reportFormatted(1109, "{OPEN_EMAIL_ENCRYPT:%d}", 1);
            return true;
        }
    }
}
