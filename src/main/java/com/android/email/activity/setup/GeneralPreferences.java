package com.android.email.activity.setup;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;

/**
 * The app-wide settings (not tied to an account): the conversation list display type, when the
 * product enables it.
 */
public class GeneralPreferences extends PreferenceFragmentEx {
    private static final String KEY_LIST_DISPLAY_TYPE = "list_display_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.header_label_general_preferences);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(screen);
        HnCustGeneralPreferences cust =
                (HnCustGeneralPreferences) HnCustUtils.createObj(HnCustGeneralPreferences.class);
        if (cust.isListDisplayTypeEnabled()) {
            ListPreference displayType = new ListPreference(getActivity());
            displayType.setKey(KEY_LIST_DISPLAY_TYPE);
            displayType.setLayoutResource(R.layout.custom_common_preference_layout);
            displayType.setWidgetLayoutResource(R.layout.preference_widget_arrow);
            screen.addPreference(displayType);
            cust.initDisplayTypePreference(screen, displayType);
        }
    }
}
