package com.android.email;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Shadows;

/**
 * Stand-in for the system's set-password screen (the settings app's answer to
 * DevicePolicyManager.ACTION_SET_NEW_PASSWORD), which this host lacks: the start's host puts it on the
 * device (Host.putSetPassword). "Set screen lock" gives the device a screen lock (KeyguardManager then
 * reports it secure) and returns RESULT_OK; Back leaves the device as it was.
 */
public class SetPasswordStandIn extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Choose screen lock");
        Button set = new Button(this);
        set.setText("Set screen lock");
        set.setOnClickListener(v -> {
            Shadows.shadowOf(getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
            setResult(RESULT_OK);
            finish();
        });
        screen.addView(title);
        screen.addView(set);
        setContentView(screen);
    }
}
