/*
 * Joins several folder selector sections into one list with a single run of positions. Each lookup
 * walks the sections in order, subtracting each section's count until the position falls inside
 * one. With sections of 3 and 5 items, position 4 becomes position 1 of the second section. A
 * position past the end gives null, IGNORE_ITEM_VIEW_TYPE or false.
 */
package com.android.mail.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Several folder adapters shown one after another in one list.
 */
public class SeparatedFolderListAdapter extends BaseAdapter {
    private final List<FolderSelectorAdapter> sections = new ArrayList<>();

    public void addSection(FolderSelectorAdapter adapter) {
        sections.add(adapter);
        // The list is redrawn, since every position after the new section's start may now map
        // elsewhere.
        notifyDataSetChanged();
    }

    /**
     * Adds a section, the same as addSection.
     */
    public void addAdapter(FolderSelectorAdapter adapter) {
        addSection(adapter);
    }

    @Override
    public int getCount() {
        // Sums the counts again on each call, so it reflects changes in any section.
        int count = 0;
        for (FolderSelectorAdapter section : sections) {
            count += section.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (FolderSelectorAdapter section : sections) {
            if (position < section.getCount()) {
                return section.getItem(position);
            }
            position -= section.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the flat position as the id, so ids change when sections are added or grow.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Fixed at 2, so each section's view types must be 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        for (FolderSelectorAdapter section : sections) {
            if (position < section.getCount()) {
                return section.getItemViewType(position);
            }
            position -= section.getCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        for (FolderSelectorAdapter section : sections) {
            if (position < section.getCount()) {
                return section.isEnabled(position);
            }
            position -= section.getCount();
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (FolderSelectorAdapter section : sections) {
            if (position < section.getCount()) {
                return section.getView(position, convertView, parent);
            }
            position -= section.getCount();
        }
        return null;
    }
}
