/*
 * Default, disabled behaviour for the list display type option. isListDisplayTypeEnabled reports
 * false, and both preference setup methods leave the preference untouched.
 */
package com.android.email.activity.setup;

import android.preference.ListPreference;
import android.preference.PreferenceScreen;

public class HnCustGeneralPreferences {
    /** @hide : judge this cust value is true or false */
    public boolean isListDisplayTypeEnabled() {
        return false;
    }

    public void initDisplayTypePreference(PreferenceScreen prefs, ListPreference displayTypePreference) {
        return;
    }

    public void setDisplayTypePreferenceEntries(ListPreference displayTypePreference) {
        return;
    }
}
