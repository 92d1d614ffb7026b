/*
 * Builds the one-item context menu for an address in the message header and copies that address to
 * the clipboard as plain text when the item is picked. The caller sets the text before the menu
 * opens, and the same instance serves as both the menu-creation and the item-click listener.
 */
package com.android.mail.browse;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.hihonor.email.R;

/**
 * The context menu of an address in the message header: it copies the address (set with
 * {@link #setText}) to the clipboard.
 */
public class EmailCopyContextMenu implements View.OnCreateContextMenuListener,
        MenuItem.OnMenuItemClickListener {
    private final Context context;
    /**
     * Set by setText; while it is null the menu has no title and picking the item copies nothing.
     */
    private String text;

    public EmailCopyContextMenu(Context context) {
        this.context = context;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(text);
        menu.add(R.string.contextmenu_copy).setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // When the clipboard service or the text is missing nothing is copied, but the click is
        // still reported as handled.
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        if (clipboard != null && text != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
        return true;
    }
}
