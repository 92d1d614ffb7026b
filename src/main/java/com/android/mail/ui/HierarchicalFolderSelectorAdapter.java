/*
 * Makes each folder row's checkbox in the folder selector show a shortened folder path. getView
 * lets the parent adapter build the row and leaves header rows alone. For other rows it replaces
 * the checkbox label with the folder name, or with the result of truncateHierarchy when the row
 * has hierarchy text. truncateHierarchy splits the slash-separated path and keeps at most the
 * first, second-to-last and last segments. It formats the leading part through string resources
 * and puts the last segment before or after it, depending on whether the device uses a
 * right-to-left language.
 */
package com.android.mail.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.mail.providers.Folder;
import com.google.common.annotations.VisibleForTesting;
import com.hihonor.email.R;
import com.hihonor.mail.utils.CommonHelper;

import java.util.Set;

public class HierarchicalFolderSelectorAdapter extends FolderSelectorAdapter {
    /**
     * Used for resource lookups and the right-to-left check in truncateHierarchy; both
     * constructors set it after the parent constructor has run.
     */
    private Context context;

    public HierarchicalFolderSelectorAdapter(final Context context, final Cursor cursor,
            final int checkedState, final String accountName, final Folder inputFolder) {
        super(context, cursor, checkedState, accountName, inputFolder);
        this.context = context;
    }

    public HierarchicalFolderSelectorAdapter(final Context context, final Cursor cursor,
            final Set<String> parents, final int checkedState, final String accountName) {
        super(context, cursor, parents, checkedState, accountName);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        if (isHeaderPosition(position)) {
            // Nothing to do for header rows
            return v;
        }

        // Any position that is not a header is cast to FolderRow, so this depends on how the
        // parent adapter lays out its items.
        FolderSelectorAdapter.FolderRow folderRow = (FolderSelectorAdapter.FolderRow) getItem(position);
        final Folder itemFolder = folderRow.getFolder();

        CompoundButton button = (CompoundButton) v.findViewById(R.id.checkbox);
        if (button != null) {
            CharSequence folderRowText;
            // A row with empty hierarchy text falls back to the plain folder name, because
            // truncateHierarchy returns null for an empty path.
            if(TextUtils.isEmpty(folderRow.hierarchy)){
                folderRowText = itemFolder.name;
            }else{
                folderRowText = truncateHierarchy(folderRow.hierarchy);
            }
            button.setText(folderRowText, TextView.BufferType.SPANNABLE);
        }

        return v;
    }
    @VisibleForTesting
    protected SpannableStringBuilder truncateHierarchy(String hierarchy) {
        if (TextUtils.isEmpty(hierarchy)) {
            return null;
        }

        // mull through folder path and remove items that are less helpful
        final String[] folderTree = hierarchy.split("/");
        String base;
        String parent;
        String top;
        SpannableStringBuilder result = new SpannableStringBuilder();
        if ((folderTree != null) && (folderTree.length > 0)) {
            // Example: "A/B/C/D" gives top A, parent C and base D, and drops B; "A/B" gives top A
            // and base B with no parent; "A" gives only base A and no prefix.
            if (folderTree.length > 2) {
                int length = folderTree.length;
                top = folderTree[0];
                parent = folderTree[length - 2];
                base = folderTree[length - 1];
            } else if (folderTree.length > 1) {
                parent = null;
                top = folderTree[0];
                base = folderTree[1];
            } else {
                top = null;
                parent = null;
                base = folderTree[0];
            }

            if (!TextUtils.isEmpty(parent)) {
                final Resources res = context.getResources();
                // More than three segments means at least one middle segment was dropped, so the
                // ellipsis form is used; "A/B/C" hides nothing and uses the plain form.
                final boolean ellip = (folderTree.length > 3);
                final String txt = ellip ?
                        res.getString(R.string.hierarchical_folder_parent_top_ellip, top, parent)
                        : res.getString(R.string.hierarchical_folder_parent_top, top, parent);
                result.append(txt);
            } else if (!TextUtils.isEmpty(top)) {
                final Resources res = context.getResources();
                final String txt = res.getString(R.string.hierarchical_folder_top,
                        top, parent);
                result.append(txt);
            }

            // In right-to-left locales the base segment is inserted at index 0 so it leads the
            // label; otherwise it is appended after the formatted prefix.
            if(CommonHelper.isDeviceUsingRtlLanguage(context)) {
                result.insert(0, base);
            }else {
                result.append(base);
            }
        }
        return result;
    }
}
