/*
 * Preference fragment that, once its view exists, hides the list's pressed-item highlight with a
 * transparent selector and attaches a scrollbar through ListViewHelper.
 */
package com.android.email.activity.setup;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.hihonor.mail.utils.ListViewHelper;

public class PreferenceFragmentEx extends PreferenceFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain android.R.id.list, or listView is null and the next line throws.
        final ListView listView = view.findViewById(android.R.id.list);
        listView.setSelector(getContext().getDrawable(android.R.color.transparent));
        ListViewHelper.attachScrollbar(getActivity(), listView);
    }
}
