/*
 * Shows a single-choice folder picker in an AlertDialog and reports the chosen folder, or a
 * cancel, to a FolderPickerCallback. The constructor queries folders from the given URI and wraps
 * them in one section of a SeparatedFolderListAdapter. It then builds the dialog, and show() must
 * be called to display it and install the row click handler. Row taps go through selectRow, which
 * keeps at most one row selected and records it in mCheckedFolders. The OK button reads that map
 * and passes the folder marked true to the callback.
 */
package com.android.email.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.android.mail.providers.Folder;
import com.android.mail.providers.UIProvider;
import com.android.mail.ui.FolderSelectorAdapter;
import com.android.mail.ui.SeparatedFolderListAdapter;
import com.hihonor.email.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class FolderPickerDialog
        implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {
    final SeparatedFolderListAdapter folderAdapter;
    private final FolderPickerCallback mCallback;
    /**
     * Holds the current choice keyed by folder. selectRow and the multi-choice onClick both clear
     * it before putting, so it has at most one entry.
     */
    private final HashMap<Folder, Boolean> mCheckedFolders;
    private final AlertDialog mDialog;

    public FolderPickerDialog(Context context, Uri uri, FolderPickerCallback folderPickerCallback,
                              String title, boolean isCancelable) {
        this.mCallback = folderPickerCallback;
        this.mCheckedFolders = new HashMap<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.ok, this);
        builder.setCancelable(isCancelable);
        builder.setOnCancelListener(this);
        Cursor query =
                context.getContentResolver().query(uri, UIProvider.FOLDERS_PROJECTION, null, null, null);
        try {
            this.folderAdapter = new SeparatedFolderListAdapter();
            this.folderAdapter.addSection(
                    new FolderPickerSelectorAdapter(context, query, new HashSet<>(),
                            R.layout.radiobutton_single_folders_view,  context.getResources().getStringArray(R.array.moveto_folder_sections)[2]));
            // The adapter fills the list and this class is registered as its item listener, but
            // show() later installs its own item click listener on the list view.
            builder.setAdapter(this.folderAdapter, this);
        } finally {
            query.close();
        }
        this.mDialog = builder.create();
    }

    public void show() {
        this.mDialog.show();
        // The list view and buttons of an AlertDialog exist only once the dialog has been shown,
        // so the listener and the button state are set after show().
        this.mDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object item = FolderPickerDialog.this.folderAdapter.getItem(position);
                // Items that are not FolderRow instances are ignored.
                if (item instanceof FolderSelectorAdapter.FolderRow) {
                    selectRow((FolderSelectorAdapter.FolderRow) item);
                }
            }
        });
        // With nothing chosen yet, OK (button id -1, the positive button) starts disabled;
        // selectRow enables it.
        if (this.mCheckedFolders.size() == 0) {
            this.mDialog.getButton(-1).setEnabled(false);
        }
    }

    /**
     * Tapping an unselected row makes it the only selected row: every FolderRow in the adapter is
     * cleared, the tapped row is marked, the list is refreshed and its folder is stored as the
     * choice. Tapping a row that is already selected does nothing, so a choice is not undone by
     * tapping it again.
     */
    public void selectRow(FolderSelectorAdapter.FolderRow folderRow) {
        boolean newSelected = !folderRow.isSelected();
        if (newSelected) {
            int count = this.folderAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Object item = this.folderAdapter.getItem(i);
                if (item instanceof FolderSelectorAdapter.FolderRow) {
                    ((FolderSelectorAdapter.FolderRow) item).setIsSelected(false);
                }
            }
            this.mCheckedFolders.clear();
            folderRow.setIsSelected(newSelected);
            this.folderAdapter.notifyDataSetChanged();
            this.mCheckedFolders.put(folderRow.getFolder(), newSelected);
            this.mDialog.getButton(-1).setEnabled(true);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.mCallback.cancel();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The positive button takes the folder whose map value is true. If nothing was chosen, the
        // callback is not called.
        if (which == -1) {
            Folder folder = null;
            Iterator<Map.Entry<Folder, Boolean>> it = this.mCheckedFolders.entrySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Map.Entry<Folder, Boolean> next = it.next();
                if (next.getValue().booleanValue()) {
                    folder = next.getKey();
                    break;
                }
            }
            if (folder != null) {
                this.mCallback.select(folder);
            }
        } else {
            // Any other which value is treated as a list position and forwarded to the
            // multi-choice handler as a check.
            onClick(dialogInterface, which, true);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        // Records the folder at position which as the sole choice, then unchecks that position so
        // the ListView keeps no checked item of its own.
        FolderSelectorAdapter.FolderRow folderRow = (FolderSelectorAdapter.FolderRow) this.folderAdapter.getItem(which);
        if (folderRow != null) {
            this.mCheckedFolders.clear();
            this.mCheckedFolders.put(folderRow.getFolder(), true);
            this.mDialog.getListView().setItemChecked(which, false);
        }
    }
}
