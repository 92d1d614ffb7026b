/*
 * Adds a list display type choice, subject or sender, to the general preferences when the
 * "ro.config.list_display_type" property is "true". initDisplayTypePreference fills the entries,
 * defaults an empty value to subject, sets the summary and installs a change listener. Each change
 * refreshes the summary. When the new value differs from the value held at setup time, the change
 * is also marked in MailPrefs.
 */
package com.android.email.activity.setup;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.preferences.MailPrefs;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;

public class HnCustGeneralPreferencesImpl extends HnCustGeneralPreferences {
    /** @hide */
    private static final String TAG = "HnCustGeneralPreferencesImpl";

    /** @hide */
    public static final String SUBJECT_ENTRY = "0";
    /** @hide */
    public static final String SENDER_ENTRY = "1";
    /** @hide */
    public static final boolean IS_ENABLED_LIST_DISPLAY_TYPE = "true".equals(
            HnUtility.invokeSystemProperties("ro.config.list_display_type", "false", "get"));
    
    /**
     * @param displayTypePreference preference
     * @param currentValue current value
     * @hide
     * */
    final void setDisplayTypeSummary(final ListPreference displayTypePreference, final String currentValue,
            final String oldValue) {
        String displayTypeValue = currentValue;
        
        // Only "1" shows the sender summary; any other value, null included, shows subject.
        displayTypePreference.setSummary(SENDER_ENTRY.equals(displayTypeValue) ?
                R.string.general_preference_display_type_sender :
                R.string.general_preference_display_type_subject);

        // The MailPrefs flag is only ever set to changed here, never cleared. A preference with no
        // context skips it.
        if (!TextUtils.equals(displayTypeValue, oldValue)) {
            if (displayTypePreference.getContext() != null) {
                MailPrefs mMailPrefs = MailPrefs.getInstance(displayTypePreference.getContext());
                mMailPrefs.setListDisplayTypeChanged(true);
            }
        }
    }

    /** @hide */
    @Override
    public boolean isListDisplayTypeEnabled() {
        return IS_ENABLED_LIST_DISPLAY_TYPE;
    }

    /** @hide */
    @Override
    public void initDisplayTypePreference(PreferenceScreen prefs, ListPreference displayTypePreference) {
        if (prefs == null || displayTypePreference == null) {
            return;
        }
        
        String displayTypeValue;

        setDisplayTypePreferenceEntries(displayTypePreference);

        /* set summary for display type */
        displayTypeValue = displayTypePreference.getValue();
        if (TextUtils.isEmpty(displayTypeValue)) {
            displayTypeValue = SUBJECT_ENTRY;
        }
        // Writing the default back means the stored value is never empty after setup.
        displayTypePreference.setValue(displayTypeValue);
        // Passing the same value as both new and old sets the summary without flagging a change.
        setDisplayTypeSummary(displayTypePreference, displayTypeValue, displayTypeValue);
        final String selectedValue = displayTypeValue;
        displayTypePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            final ListPreference fListPreference = displayTypePreference;
            // The baseline is the value at setup, not the previous pick. Starting from "0",
            // choosing "1" flags a change, and going back to "0" flags nothing.
            final String fDisplayTypeValue = selectedValue;

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String newValue = (String) value;
                if (fListPreference != null) {
                    setDisplayTypeSummary(fListPreference, newValue, fDisplayTypeValue);
                }
                return true;
            }
        });

        LogUtils.i(TAG, "Display type enabled");
    }

    /** @hide */
    @Override
    public void setDisplayTypePreferenceEntries(ListPreference displayTypePreference) {
        // There is no null check here; initDisplayTypePreference rejects a null preference before
        // calling this.
        displayTypePreference.setTitle(R.string.general_preference_display_type_label);
        displayTypePreference.setDialogTitle(R.string.general_preference_display_type_label);
        displayTypePreference.setEntries(R.array.general_preference_display_type_summary_entries);
        displayTypePreference.setEntryValues(R.array.general_preference_display_type_value);
    }
}
