/*
 * Alert dialog that lists group members for multi-selection, with Cancel and OK buttons; OK hands
 * the selected addresses to a callback. The item map and the callback live in static fields set by
 * create, and the constructor reads them. That makes create the entry point: constructing the
 * dialog directly reuses whatever the last create call stored. The selection callback and the row
 * click listener connect the list and the adapter to the OK button's enabled state.
 */
package com.android.mail.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.mail.adapter.ContactsSelectAdapter;
import com.hihonor.android.widget.ListView;
import com.hihonor.email.R;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsSelectDialog extends AlertDialog {
    /**
     * Static, so every instance shares it; it holds the last callback passed to create, including
     * null.
     */
    static ContactsSelectDialog$Callback callback;
    private static HashMap<Integer, ArrayList<String>> selectedItems;
    ContactsSelectAdapter adapter;

    public ContactsSelectDialog(Context context) {
        super(context);

        setTitle(context.getResources()
                .getString(R.string.email_groupmembers));

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.contact_select_dialog, null);

        ListView list = (ListView) layout.findViewById(R.id.contacts_selected_list);
        HwScrollbarHelper.bindListView(
            list,
            (HwScrollbarView) layout.findViewById(R.id.contact_selected_scrollbar));

        // The adapter receives the map from the last create call and reports the selection changes
        // that enable or disable OK.
        this.adapter = new ContactsSelectAdapter(context, selectedItems,
                new ContactsSelectDialog$SelectionChangedCallback(this));

        list.setAdapter(adapter);
        list.setOnItemClickListener(new ContactsSelectDialog$ToggleItemClickListener(this));

        setView(layout);

        setButton(AlertDialog.BUTTON_NEGATIVE,
                getContext().getResources().getString(R.string.cancel_action),
                new ContactsSelectDialog$CancelListener(this));

        setButton(AlertDialog.BUTTON_POSITIVE,
                getContext().getResources().getString(R.string.okay_action),
                new ContactsSelectDialog$OkListener(this));

    }

    public static ContactsSelectDialog create(Context context,
            HashMap<Integer, ArrayList<String>> items,
            ContactsSelectDialog$Callback callback) {
        selectedItems = items;
        ContactsSelectDialog.callback = callback;

        return new ContactsSelectDialog(context);
    }
}
