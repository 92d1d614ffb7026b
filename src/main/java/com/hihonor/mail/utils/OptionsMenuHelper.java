/*
 * Shows or hides options menu items: the sort and search items by id, or every item at once. It
 * also moves items without an icon to the overflow. Every method returns without effect when the
 * menu is null.
 */
package com.hihonor.mail.utils;

import android.view.Menu;
import android.view.MenuItem;

import com.hihonor.email.R;

/**
 * Visibility of the shared options menu items.
 */
public class OptionsMenuHelper {
    private OptionsMenuHelper() {
    }

    public static void setSortMenuVisible(Menu menu, boolean visible) {
        setItemVisible(menu, R.id.sort, visible);
    }

    public static void setSearchMenuVisible(Menu menu, boolean visible) {
        setItemVisible(menu, R.id.search, visible);
    }

    public static void hideAllMenuItems(Menu menu) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /** Items without an icon can't stand on the action bar, so they go to the overflow. */
    public static void adjustMenu(Menu menu) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() == null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    /**
     * A null menu, or a menu that has no item with this id, is skipped silently. Callers can
     * therefore pass menus that lack the sort or search item.
     */
    private static void setItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu == null ? null : menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }
}
