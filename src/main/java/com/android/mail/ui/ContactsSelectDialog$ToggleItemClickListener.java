/*
 * Toggles the tapped row's selection in the adapter by list position; the row id is ignored.
 */
package com.android.mail.ui;

import android.view.View;
import android.widget.AdapterView;

class ContactsSelectDialog$ToggleItemClickListener implements AdapterView.OnItemClickListener {
    final ContactsSelectDialog dialog;

    ContactsSelectDialog$ToggleItemClickListener(ContactsSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.dialog.adapter.toggleItem(position);
    }
}
