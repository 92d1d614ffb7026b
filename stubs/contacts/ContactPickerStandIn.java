// Stands for the device's contacts app's picker of e-mail addresses (package com.android.contacts),
// which this host lacks: asked to pick (ACTION_PICK, type vnd.android.cursor.dir/email_v2) it lists
// the e-mail rows of the contacts provider (ContactsStandIn) as "Name <address>", each with a check
// box, and its Done answers with the data uris of the rows checked in the extra
// "SelItemData_KeyValue", as the device's picker does; Back answers nothing (cancelled).
package contacts;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ContactPickerStandIn extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        try (Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {"_id", "display_name", "data1"}, null, null, "display_name")) {
            while (c != null && c.moveToNext()) {
                rows.add(c.getString(1) + " <" + c.getString(2) + ">");
                uris.add(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, c.getString(0)));
            }
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(view -> {
            ArrayList<Uri> picked = new ArrayList<>();
            for (int i = 0; i < uris.size(); i++) {
                if (list.isItemChecked(i)) {
                    picked.add(uris.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("SelItemData_KeyValue", picked));
            finish();
        });
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(done);
        setContentView(screen);
    }
}
