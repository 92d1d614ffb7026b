/*
 * Builds the popup menu for one recipient chip: remove, edit, two entries for moving the recipient
 * to other address fields, and, when a system property allows it, contact entries. The menu has
 * four to six rows, depending on that property and on whether the address is already a contact.
 * When the callback reports the chip as not editable, every row but the first is shown dimmed.
 */
package com.hihonor.mail.chips;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * class for EmailChipsClickMenu
 *
 */

public class EmailChipsClickMenu extends CustListPopupWindow {
    private EmailChipsEditText.EmailChipsCallback callback;

    public EmailChipsClickMenu(Context context, EmailChipsEditText.EmailChipsCallback callback,
                               Address address) {
        super(context);
        this.callback = callback;
        // callback is stored before this call because buildMenuItems reads it to pick the move
        // targets.
        setItems(buildMenuItems(address));
        setFirstItemHighlight(this.callback.isEditable());
    }

    private List<String> buildMenuItems(Address address) {
        List<String> items = new ArrayList<>();
        items.add(this.context.getString(R.string.account_setup_exchange_remove_certificate));
        items.add(this.context.getString(R.string.edit));
        String titleTo = this.context.getString(R.string.message_editor_move_recipient_to);
        String titleCc = this.context.getString(R.string.message_editor_move_recipient_cc_614);
        String titleBcc = this.context.getString(R.string.message_editor_move_recipient_bcc_393);

        // offer moving the recipient to the fields it is not in
        if (callback != null && callback.getContainerType() == 0) {
            items.add(titleCc);
        } else {
            items.add(titleTo);
        }
        if (callback != null && callback.getContainerType() == 2) {
            items.add(titleCc);
        } else {
            items.add(titleBcc);
        }

        if (shouldSaveToContacts()) {
            boolean addToContacts = true;
            if (address != null) {
                try {
                    // A found lookup URI means the address is already a contact. A
                    // SecurityException from the lookup leaves addToContacts true.
                    if (HnUtils.queryContactLookupUri(this.context, address.getAddress()) != null) {
                        addToContacts = false;
                    }
                } catch (SecurityException e) {
                    LogUtils.e("EmailChipsClickMenu", "No permission to query contacts");
                }
            }

            int title;
            // A new address gets two rows, add and save, while a known one gets a single check
            // row.
            if (addToContacts) {
                items.add(this.context.getString(R.string.message_add_to_contacts));
                title = R.string.message_save_to_contacts;
            } else {
                title = R.string.message_check_to_contacts;
            }
            items.add(this.context.getString(title));
        }
        return items;
    }

    private boolean shouldSaveToContacts() {
        Object invokeSystemProperties = HnUtility.invokeSystemProperties(
                "ro.config.save_emailid_contacts", "", "get");
        if (invokeSystemProperties instanceof String) {
            // Only a String result equal to "true", in any letter case, enables the contact rows;
            // any other result disables them.
            return "true".equalsIgnoreCase((String) invokeSystemProperties);
        }
        return false;
    }
}
