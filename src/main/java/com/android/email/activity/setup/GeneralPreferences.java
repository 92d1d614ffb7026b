/*
 * Builds the general settings from general_preferences XML, seeds the snippet-lines list and the
 * display-pictures switch from Preferences, and writes changes back. Switching pictures off
 * applies at once. Switching them on first shows a confirmation dialog, and its callback applies
 * the change. A list display type item is added only when the customization object enables it, and
 * that object then sets it up.
 */
package com.android.email.activity.setup;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.android.email.HnCustUtility;
import com.android.email.Preferences;
import com.android.mail.ui.DisplayPicConfirmDialog;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.mail.ui.SnippetLinesListPreference;

/**
 * The app-wide settings (not tied to an account): the list rows' preview lines, whether pictures
 * are displayed automatically, and the conversation list display type, when the product enables it.
 */
public class GeneralPreferences extends PreferenceFragmentEx {
    /**
     * Key of the optional display type item, which is created in code rather than in the XML.
     */
    private static final String KEY_LIST_DISPLAY_TYPE = "list_display_type";
    private static final String KEY_SNIPPET_LINES = "snippet_lines";
    private static final String KEY_DISPLAY_PICTURES = "display_pictures";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.header_label_general_preferences);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(screen);
        addPreferencesFromResource(R.xml.general_preferences);
        final Preferences prefs = Preferences.getInstance(getActivity());
        final SnippetLinesListPreference snippetLines =
                (SnippetLinesListPreference) findPreference(KEY_SNIPPET_LINES);
        // The stored count is an int, but list values are strings, so it is turned into one; 3
        // becomes "3".
        snippetLines.setValue(String.valueOf(prefs.getSnippetLines()));
        snippetLines.setOnPreferenceChangeListener((preference, value) -> {
            // Flags the list as set by the user before the new count is stored.
            snippetLines.setUserSelected(true);
            // The chosen entry value is parsed as an int, so each entry value must be a number
            // string.
            prefs.setSnippetLines(Integer.parseInt((String) value));
            return true;
        });
        final SwitchPreference displayPictures = (SwitchPreference) findPreference(KEY_DISPLAY_PICTURES);
        displayPictures.setChecked(prefs.getDisplayPictures());
        displayPictures.setOnPreferenceChangeListener((preference, value) -> {
            if (!(Boolean) value) {
                setDisplayPictures(displayPictures, false);
                // Returning true lets the switch show off; setDisplayPictures has already stored
                // false.
                return true;
            }
            // Turning it on asks first; OK turns it on, Cancel leaves it off.
            DisplayPicConfirmDialog.newInstance(getActivity(), () -> setDisplayPictures(displayPictures, true))
                    .show(getFragmentManager(), "DisplayPicConfirmDialog");
            // Returning false keeps the switch off; it turns on only through the dialog's
            // callback.
            return false;
        });
        HnCustGeneralPreferences cust =
                (HnCustGeneralPreferences) HnCustUtils.createObj(HnCustGeneralPreferences.class);
        if (cust.isListDisplayTypeEnabled()) {
            ListPreference displayType = new ListPreference(getActivity());
            displayType.setKey(KEY_LIST_DISPLAY_TYPE);
            displayType.setLayoutResource(R.layout.custom_common_preference_layout);
            displayType.setWidgetLayoutResource(R.layout.preference_widget_arrow);
            screen.addPreference(displayType);
            // Handed to the customization object only after it has been added to the screen.
            cust.initDisplayTypePreference(screen, displayType);
        }
    }

    /** Keeps the user's choice, which the product's default no longer overrides. */
    private void setDisplayPictures(SwitchPreference displayPictures, boolean onOrOff) {
        Preferences prefs = Preferences.getInstance(getActivity());
        prefs.setDisplayPictures(onOrOff);
        HnCustUtility.getInstance().setUserSelectFlag(Preferences.getSharedPreferences(getActivity()));
        // Needed because on the "on" path the listener returned false, so the framework never
        // moved the switch itself.
        displayPictures.setChecked(onOrOff);
    }
}
