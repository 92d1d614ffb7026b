/*
 * Turns a folder cursor into rows for a checkable folder list. Each cursor row is copied into a
 * Folder at once. The folders that meetsRequirements accepts become FolderRows, each with its
 * ancestors' names joined by slashes and a starting check state, and getView binds each row to a
 * checkbox. An optional header sits at position 0, but only when there are rows.
 */
package com.android.mail.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.mail.providers.Folder;
import com.hihonor.email.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The folders of a folder cursor that a subclass accepts ({@link #meetsRequirements}), one
 * checkable row each, under an optional header row. The rows are read out of the cursor when the
 * adapter is made, so the cursor may be closed afterwards.
 */
public class FolderSelectorAdapter extends BaseAdapter {
    /** One folder row: the folder, its path from the top folder ("a/b/c"), and its check state. */
    public static class FolderRow {
        private final Folder folder;
        public final String hierarchy;
        private boolean selected;

        FolderRow(Folder folder, String hierarchy, boolean selected) {
            this.folder = folder;
            this.hierarchy = hierarchy;
            this.selected = selected;
        }

        public Folder getFolder() {
            return folder;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setIsSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private final LayoutInflater inflater;
    private final int layout;
    private final String header;
    private final List<FolderRow> rows = new ArrayList<>();

    /** Every accepted folder but excludedFolder, none checked. */
    public FolderSelectorAdapter(Context context, Cursor folders, int layout, String header,
            Folder excludedFolder) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.header = header;
        // readRows calls the overridable meetsRequirements before a subclass's own constructor has
        // run, so an override must not rely on fields that the subclass sets.
        readRows(folders, null, excludedFolder);
    }

    /** Every accepted folder, checked when its uri is in selected. */
    public FolderSelectorAdapter(Context context, Cursor folders, Set<String> selected, int layout,
            String header) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.header = header;
        readRows(folders, selected, null);
    }

    private void readRows(Cursor folders, Set<String> selected, Folder excludedFolder) {
        // A null, closed or empty cursor leaves rows empty, so getCount is 0 and no header shows.
        if (folders == null || folders.isClosed() || !folders.moveToFirst()) {
            return;
        }
        // Every folder is read before filtering, so a parent is found by id wherever it sits in
        // the cursor, even when it is filtered out itself; a repeated id keeps the last folder
        // read.
        List<Folder> all = new ArrayList<>();
        Map<Long, Folder> byId = new HashMap<>();
        do {
            Folder folder = new Folder(folders);
            all.add(folder);
            byId.put(folder.id, folder);
        } while (folders.moveToNext());
        for (Folder folder : all) {
            if (!meetsRequirements(folder) || folder.equals(excludedFolder)) {
                continue;
            }
            String uri = folder.folderUri == null ? null : folder.folderUri.toString();
            // A row is checked only when a selected set was given and it holds the folder's uri.
            rows.add(new FolderRow(folder, hierarchyOf(folder, byId),
                    selected != null && uri != null && selected.contains(uri)));
        }
    }

    private static String hierarchyOf(Folder folder, Map<Long, Folder> byId) {
        StringBuilder path = new StringBuilder(folder.name == null ? "" : folder.name);
        Folder parent = byId.get(folder.parentKey);
        int depth = 0;
        // parent != folder stops a folder that is its own parent, and the cap of byId.size() steps
        // ends any longer cycle. Example: for c under b under a, the path goes "c", then "b/c",
        // then "a/b/c"; a has no parent in the map, so the walk stops at depth 2.
        while (parent != null && parent != folder && depth++ < byId.size()) {
            path.insert(0, '/').insert(0, parent.name == null ? "" : parent.name);
            parent = byId.get(parent.parentKey);
        }
        // A folder with no parent among the read folders gets null, not its bare name.
        return depth == 0 ? null : path.toString();
    }

    /** Whether folder is offered; every folder by default. */
    protected boolean meetsRequirements(Folder folder) {
        return true;
    }

    public boolean isHeaderPosition(int position) {
        return header != null && position == 0;
    }

    /**
     * With no rows the header is not counted, so an empty list shows nothing rather than a lone
     * header.
     */
    private int headerCount() {
        return header != null && !rows.isEmpty() ? 1 : 0;
    }

    @Override
    public int getCount() {
        return rows.size() + headerCount();
    }

    @Override
    public Object getItem(int position) {
        // Folder rows are shifted by the header count, and the header position returns the header
        // string rather than a FolderRow.
        return isHeaderPosition(position) ? header : rows.get(position - headerCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is type 1 and folders are type 0, so a recycled view goes back only to a row
        // of the same kind.
        return isHeaderPosition(position) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeaderPosition(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeaderPosition(position)) {
            TextView headerView = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) inflater.inflate(android.R.layout.preference_category, parent, false);
            headerView.setText(header);
            return headerView;
        }
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        FolderRow row = rows.get(position - headerCount());
        // If the layout has no view with this id, the row is returned with nothing set on it.
        CompoundButton button = view.findViewById(R.id.checkbox);
        if (button != null) {
            button.setText(row.getFolder().name);
            button.setChecked(row.isSelected());
        }
        return view;
    }
}
