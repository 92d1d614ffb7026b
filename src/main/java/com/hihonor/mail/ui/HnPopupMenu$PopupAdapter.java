/*
 * Feeds a HnPopupMenu's list with one text row per string resource id, using the menu's context to
 * inflate rows, choose backgrounds by position and resolve titles.
 */
package com.hihonor.mail.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hihonor.email.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.List;

public class HnPopupMenu$PopupAdapter extends BaseAdapter {
    final HnPopupMenu menu;
    private List<Integer> items;

    public HnPopupMenu$PopupAdapter(HnPopupMenu menu, List<Integer> items) {
        this.menu = menu;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the string resource id itself, not the row position.
        return (long) ((Integer) this.items.get(position)).intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled HwTextView is reused, and anything else is replaced by a freshly inflated
        // row.
        HwTextView textView = null;
        if (convertView instanceof HwTextView) {
            textView = (HwTextView) convertView;
        } else {
            convertView = LayoutInflater.from(this.menu.context).inflate(R.layout.simple_list_item, null);
            if (convertView instanceof HwTextView) {
                textView = (HwTextView) convertView;
            }
        }

        if (textView != null) {
            // The first row gets rounded top corners and the last gets rounded bottom ones. In a
            // one-item list position 0 wins, so only the top is rounded.
            if (position == 0) {
                textView.setBackground(this.menu.context.getDrawable(R.drawable.bg_popup_menu_item_round_top));
            } else if (position == this.getCount() - 1) {
                textView.setBackground(this.menu.context.getDrawable(R.drawable.bg_popup_menu_item_round_bottom));
            } else {
                textView.setBackground(this.menu.context.getDrawable(R.drawable.bg_popup_menu_item));
            }

            textView.setText(this.menu.context.getString(((Integer) this.items.get(position)).intValue()));
        }

        return textView;
    }
}
