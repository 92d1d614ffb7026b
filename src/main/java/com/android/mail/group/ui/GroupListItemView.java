/*
 * Holds one row of the group picker: a name text and a radio button, found by id once the layout
 * is inflated, which the adapter fills and checks through the two getters.
 */
package com.android.mail.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.hihonor.email.R;
import com.hihonor.uikit.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * One contact group in the group picker (layout group_list_item): its name and a radio button.
 */
public class GroupListItemView extends LinearLayout {
    private HwTextView displayName;
    private HwRadioButton selectedCheckbox;

    public GroupListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation finishes, so both getters return null if they
        // are called before this runs.
        displayName = findViewById(R.id.display_name);
        selectedCheckbox = findViewById(R.id.checkbox);
    }

    public HwTextView getDisplayName() {
        return displayName;
    }

    public HwRadioButton getSelectedCheckbox() {
        return selectedCheckbox;
    }
}
