/*
 * Receives the string resource id of the menu row that was picked.
 */
package com.hihonor.mail.ui;

public interface HnPopupMenu$Callback {
    void onMenuItemSelected(int itemId);
}
