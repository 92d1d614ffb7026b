package com.hihonor.email.searchservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Integer flags of the search index (form version, index task and success flags), kept in their
 * own preferences file.
 */
public class IndexPreferences {
    private static final String PREFS_NAME = "search_index";
    private static IndexPreferences instance;

    private final SharedPreferences preferences;

    private IndexPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized IndexPreferences getInstance() {
        if (instance == null) {
            instance = new IndexPreferences(HnUtils.getAppContext());
        }
        return instance;
    }

    /**
     * A flag never set reads as 0.
     */
    public int getFlag(String key) {
        return preferences.getInt(key, 0);
    }

    public void setFlag(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
