package com.android.mail.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.annotations.VisibleForTesting;

/**
 * {@link VersionedPrefs} is a helper base class wrapping a named {@link SharedPreferences} file
 * together with a shared {@link SharedPreferences.Editor}.
 */
public abstract class VersionedPrefs {

    // Physical prefs (owned by Android)
    private final SharedPreferences preferences;
    /**
     * A single editor shared by every setter of this instance. Any apply or commit writes all
     * edits pending on it.
     */
    private final SharedPreferences.Editor editor;

    // Name of the preferences file
    private final String prefsName;

    private final Context context;

    /**
     * Prepares a new instance of {@link VersionedPrefs}.
     *
     * @param context Must be a valid Android Context instance.
     * @param prefsName The name for this preferences grouping.
     */
    protected VersionedPrefs(final Context context, final String prefsName) {
        // Only the application context is kept, so the instance does not hold on to the passed
        // context.
        this.context = context.getApplicationContext();
        this.prefsName = prefsName;
        this.preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }

    /** @return The context for this object. */
    protected Context getContext() {
        return context;
    }

    /** @return A SharedPreferences Editor for this grouping of SharedPreferences. */
    protected SharedPreferences.Editor getEditor() {
        return editor;
    }

    /** @return The raw SharedPreferences object. */
    protected SharedPreferences getPreferences() {
        return preferences;
    }

    /** ONLY SHOULD BE CALLED INTERNALLY, AND FROM UNIT TEST CODE. */
    @VisibleForTesting
    public void clearAllPreferences() {
        // Uses commit, which writes synchronously, unlike the apply used by the setters.
        getEditor().clear().commit();
    }

    /** @return The raw preferences name for these preferences. */
    public String getPrefsName() {
        return prefsName;
    }
}
