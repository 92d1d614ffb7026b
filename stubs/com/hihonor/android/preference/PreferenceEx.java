// Stand-in for Honor's platform API com.hihonor.android.preference.PreferenceEx: gives a
// preference a view id. The id is kept in the preference's extras.
package com.hihonor.android.preference;

import android.preference.Preference;

public class PreferenceEx {
    static final String EXTRA_PREFERENCE_ID = "com.hihonor.android.preference.ID";

    private PreferenceEx() {
    }

    public static void setPreferenceId(Preference preference, int id) {
        preference.getExtras().putInt(EXTRA_PREFERENCE_ID, id);
    }
}
