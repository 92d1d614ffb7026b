// Stand-in for the device's SMS app (the package com.hihonor.mms that the app looks for): its compose
// screen, which a SENDTO intent for "smsto:NUMBER" opens with the number and the prefilled text
// (the sms_body extra). Send hands the message to the carrier's network and closes the screen; the
// network delivers it to whoever owns the number (the start's host joins it to the sign-in
// stand-in, whose NetEase uplink takes the auth-code request).
package sms;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.BiConsumer;

public class SmsStandIn extends Activity {
    /** The carrier's network: takes the number and text of each message sent. */
    public static volatile BiConsumer<String, String> network = (number, text) -> { };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView to = new TextView(this);
        to.setId(android.R.id.text1);
        to.setText(getIntent().getData() == null ? "" : getIntent().getData().getSchemeSpecificPart());
        EditText text = new EditText(this);
        text.setId(android.R.id.edit);
        text.setText(getIntent().getStringExtra("sms_body"));
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setEnabled(to.length() > 0);
        send.setOnClickListener(view -> {
            network.accept(to.getText().toString(), text.getText().toString());
            finish();
        });
        screen.addView(to);
        screen.addView(text);
        screen.addView(send);
        setContentView(screen);
    }
}
