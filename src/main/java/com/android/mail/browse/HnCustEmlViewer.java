/*
 * Default EML viewer hooks: setMenuOption adds no items and processItemSelection ignores every
 * selection.
 */
package com.android.mail.browse;

import android.content.Context;
import android.view.Menu;

import com.android.mail.providers.Account;

public class HnCustEmlViewer {
    public void processItemSelection(int id, Account account, ConversationMessage emailMessage,
            Context context) {
    }

    public void setMenuOption(Menu menu, EmlViewerActivity emlViewerActivity) {
    }
}
