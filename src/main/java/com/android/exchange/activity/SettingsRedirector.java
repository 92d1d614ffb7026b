/*
 * Launches an edit intent for the "settings" activity URL and then closes itself right away, so
 * the redirector itself never stays on screen. A failed launch shows a toast or is logged.
 * Exceptions thrown while finishing are logged and swallowed, so neither step can crash the
 * activity.
 */
package com.android.exchange.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.widget.Toast;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.IntentUtilities;
import com.hihonor.email.R;

/**
 * Opens the email settings screen and finishes immediately.
 */
public class SettingsRedirector extends Activity {

    /**
     * Swallows BadParcelableException, SecurityException and any other Exception raised by the
     * platform finish, logging each with its stack trace instead of letting it propagate.
     */
    @Override
    public void finish() {
        try {
            super.finish();
        } catch (BadParcelableException | SecurityException e) {
            LogUtils.e("SettingsRedirector", "finish -> Exception: ", e);
        } catch (Exception e) {
            LogUtils.e("SettingsRedirector", "finish -> Unknown Exception: ", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent next = new Intent(Intent.ACTION_EDIT,
                IntentUtilities.createActivityIntentUrlBuilder("settings").build());
        // setFlags replaces any existing flags. FLAG_ACTIVITY_FORWARD_RESULT makes the launched
        // settings screen reply to whoever started this activity, since this one finishes
        // immediately.
        next.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        try {
            startActivity(next);
        } catch (ActivityNotFoundException e) {
            // No activity matches the URL, so the user sees a short toast and the code still falls
            // through to finish.
            Toast.makeText(this, R.string.email_settings_not_available, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            LogUtils.w("SettingsRedirector",
                    "SecurityException when start redirect intent.");
        }

        // Runs whether the launch succeeded, hit no matching activity, or was refused. The
        // overridden finish already catches its own exceptions, so these handlers only see
        // failures raised outside super.finish.
        try {
            finish();
        } catch (BadParcelableException e) {
            LogUtils.w("SettingsRedirector", "BadParcelableException when finish",
                    e.toString());
        } catch (RuntimeException e) {
            LogUtils.e("SettingsRedirector", "RuntimeException when finish: " + e.toString());
        } catch (Exception e) {
            LogUtils.e("SettingsRedirector", "Unkown exception when finish");
        }
    }
}
