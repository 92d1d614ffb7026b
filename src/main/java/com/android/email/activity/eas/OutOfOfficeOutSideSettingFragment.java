/*
 * Builds a switch above a message field in code, fills them from the host activity's oofSettings
 * through refresh, then keeps that object updated from both widgets. The switch sets the
 * known-sender and unknown-sender flags to the same value and enables or disables the field. The
 * field writes the same text into both external messages. The host calls onTabSelected when this
 * tab comes back, so the views reload any change made elsewhere.
 */
package com.android.email.activity.eas;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.hihonor.email.R;

/**
 * Tab of the edit-message screen for the automatic reply to senders outside the organization: a
 * switch for whether they get one (externalEnabled, externalUnknownEnabled) and the message
 * (externalReplyMessage, externalUnknownReplyMessage), edited in the activity's settings.
 */
public class OutOfOfficeOutSideSettingFragment extends Fragment {
    private Switch replySwitch;
    private EditText messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        replySwitch = new Switch(getActivity());
        replySwitch.setText(R.string.auto_reply);
        root.addView(replySwitch);
        messageView = new EditText(getActivity());
        messageView.setGravity(Gravity.TOP | Gravity.START);
        messageView.setMinLines(5);
        messageView.setHint(R.string.edit_message);
        root.addView(messageView);
        // This runs before the listeners are attached, so the first fill does not write back into
        // the settings.
        refresh();
        replySwitch.setOnCheckedChangeListener((button, checked) -> {
            ExchangeContent$OofSettings settings = getSettings();
            if (settings != null) {
                settings.externalEnabled = ExchangeContent$OofSettings.booleanToInt(checked);
                // Both flags always move together here; they can differ only if something else
                // sets them.
                settings.externalUnknownEnabled = settings.externalEnabled;
            }
            messageView.setEnabled(checked);
        });
        messageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ExchangeContent$OofSettings settings = getSettings();
                if (settings != null) {
                    settings.externalReplyMessage = s.toString();
                    settings.externalUnknownReplyMessage = s.toString();
                }
            }
        });
        return root;
    }

    /** Called when this tab is shown: the views take the current settings again. */
    public void onTabSelected() {
        // replySwitch is null until onCreateView has run, so a tab event before that is ignored.
        // After that, refresh fires the listeners, so a reload also copies externalReplyMessage
        // into externalUnknownReplyMessage.
        if (replySwitch != null) {
            refresh();
        }
    }

    private void refresh() {
        ExchangeContent$OofSettings settings = getSettings();
        if (settings == null) {
            return;
        }
        // Only the value 1 counts as on; the field shows externalReplyMessage, never the
        // unknown-sender text.
        boolean enabled = settings.externalEnabled == 1;
        replySwitch.setChecked(enabled);
        messageView.setEnabled(enabled);
        messageView.setText(settings.externalReplyMessage);
    }

    /**
     * Null when the host is another activity; every write is then skipped.
     */
    private ExchangeContent$OofSettings getSettings() {
        return getActivity() instanceof AccountSettingOutOfOfficeActivity
                ? ((AccountSettingOutOfOfficeActivity) getActivity()).oofSettings : null;
    }
}
