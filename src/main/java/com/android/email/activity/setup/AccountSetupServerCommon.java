/*
 * Shared base for server setup screens. It holds references to the hosting fragment, the root
 * view, the selection options and a security callback for subclasses to fill in, and it provides
 * checks for the server name and port fields. onPrepare is an empty hook for subclasses to
 * override. Both checks log and return false on missing or empty input instead of throwing.
 */
package com.android.email.activity.setup;

import android.text.TextUtils;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.hihonor.email.activity.setup.SelectionOptions;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwedittext.widget.HwEditText;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class AccountSetupServerCommon {
    protected SelectionOptions selectionOptions;
    protected AccountSetupInOutSettingFragment inOutSettingFragment;
    protected View rootView;
    protected ArrayList<Integer> primaryOptionIds = new ArrayList<>();
    protected ArrayList<Integer> secondaryOptionIds = new ArrayList<>();
    protected SecurityOptionsSelectedCallback securityCallback;
    protected boolean secureSettingsEnabled;
    protected boolean optionsChanged;

    protected void onPrepare() {
    }

    protected void setOptionsChanged(boolean optionsChanged) {
        this.optionsChanged = optionsChanged;
    }

    protected boolean isServerNameValid(HwEditText serverName) {
        if (serverName == null || TextUtils.isEmpty(serverName.getText())) {
            LogUtils.w("AccountSetupServerCommon", "isServerNameValid->view is null or text is empty");
            return false;
        }
        String name = serverName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            LogUtils.w("AccountSetupServerCommon", "isServerNameValid->server is empty");
            return false;
        }
        try {
            // The trimmed text is tested by building an http URI with it as the host; a
            // URISyntaxException marks the name as invalid.
            new URI("http", null, name, -1, null, null, null);
            return true;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    protected boolean isPortValid(HwEditText serverPort) {
        if (serverPort != null && !TextUtils.isEmpty(serverPort.getText())) {
            // With a default of 0, text that cannot be parsed is treated as port 0 and rejected.
            // Only 1 to 65535 pass: for example, 8080 passes, while 0 and 70000 fail.
            int port = HnUtils.parseIntOrDefault(serverPort.getText().toString(), 0);
            return port > 0 && port < 65536;
        } else {
            LogUtils.w("AccountSetupServerCommon", "isPortFieldValid->view is null or text is empty");
            return false;
        }
    }

    protected void setAccessibleLabel(final HwTextView view, final String message) {
        if (view != null) {
            // Appends the message after the view's visible text, separated by a space, so
            // accessibility services announce both.
            view.setContentDescription(view.getText() + " " + message);
        }
    }
}
