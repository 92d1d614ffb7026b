/*
 * Edits the in-organization automatic reply text in a plain multi-line EditText and writes every
 * change straight into the oofSettings object of the hosting AccountSettingOutOfOfficeActivity,
 * which holds the state shared with the other tabs. On re-creation, text saved in the instance
 * state wins over the settings. When the host is another activity, the view still works but edits
 * are kept nowhere.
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

import androidx.fragment.app.Fragment;

import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.hihonor.email.R;

/**
 * Tab of the edit-message screen for the automatic reply sent inside the organization. It edits
 * internalReplyMessage of the activity's settings.
 */
public class OutOfOfficeInsideSettingFragment extends Fragment {
    private static final String KEY_MESSAGE = "internal_reply_message";

    private EditText messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageView = new EditText(getActivity());
        messageView.setGravity(Gravity.TOP | Gravity.START);
        messageView.setMinLines(5);
        messageView.setHint(R.string.edit_message);
        ExchangeContent$OofSettings settings = getSettings();
        // After re-creation the saved text is shown and also copied back into the settings, so the
        // activity's object matches what the user had typed.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_MESSAGE)) {
            CharSequence saved = savedInstanceState.getCharSequence(KEY_MESSAGE);
            messageView.setText(saved);
            if (settings != null && saved != null) {
                settings.internalReplyMessage = saved.toString();
            }
        } else if (settings != null) {
            messageView.setText(settings.internalReplyMessage);
        }
        // The watcher is added after the initial setText, so filling the view does not echo into
        // the settings; from here on each edit replaces internalReplyMessage.
        messageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ExchangeContent$OofSettings current = getSettings();
                if (current != null) {
                    current.internalReplyMessage = s.toString();
                }
            }
        });
        return messageView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (messageView != null) {
            // It is saved as a String, so the spans of the edited text are not kept.
            outState.putCharSequence(KEY_MESSAGE, messageView.getText().toString());
        }
    }

    private ExchangeContent$OofSettings getSettings() {
        return getActivity() instanceof AccountSettingOutOfOfficeActivity
                ? ((AccountSettingOutOfOfficeActivity) getActivity()).oofSettings : null;
    }
}
