/*
 * Shows a cancellable grid dialog of attachment sources and reports the chosen item's command
 * number to the hosting compose screen. onCreateDialog first resolves the callback and package
 * manager. buildItemList then fills the adapter with entries labelled and iconed from installed
 * packages, plus one built-in document entry. A grid click reads the item back through the
 * adapter, forwards its command only when the callback is a MessageCompose, and dismisses the
 * dialog; the Cancel button cancels it. onResume later adjusts the window and focus, relying on
 * the dialog and grid made in onCreateDialog.
 */
package com.hihonor.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.HwGridView;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.AttachmentAreaUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentTypeSelectDialog extends DialogFragment {
    private static final String TAG = "AttachmentTypeSelectDialog";

    /**
     * Null until onCreateDialog takes it from a MessageCompose callback; while it is null, every
     * package-based item is skipped without a log.
     */
    private PackageManager packageManager;

    private AttachmentTypeSelectorAdapter adapter;

    private HwGridView gridView;

    private AlertDialog alertDialog;

    /**
     * Set by the one-argument constructor. After recreation through the empty constructor,
     * onCreateDialog takes it from the hosting activity instead.
     */
    private AttachmentTypeSelectDialog$AddAttachmentCallback callback;

    /**
     * Icon size written by buildItemList before any item is added, and read by the package
     * overload of addItem to scale app icons.
     */
    private int iconWidth;

    private int iconHeight;

    private HnAttachmentTypeEx attachmentTypeEx = HnAttachmentTypeEx.getInstance();

    public AttachmentTypeSelectDialog() {
    }

    public AttachmentTypeSelectDialog(AttachmentTypeSelectDialog$AddAttachmentCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * Adds an entry labelled and iconed by the installed app, with the icon scaled to iconWidth by
     * iconHeight; the MATCH_UNINSTALLED_PACKAGES flag widens the lookup to uninstalled packages
     * whose data is kept. An unknown package only logs a warning, so that entry is left out and
     * later entries keep their order.
     */
    private void addItem(List<AttachmentTypeSelectorAdapter$IconListItem> items, String packageName, int command) {
        try {
            if (packageManager != null) {
                ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                if (applicationInfo != null) {
                    items.add(new AttachmentTypeSelectorAdapter$IconListItem(
                            applicationInfo.loadLabel(packageManager).toString(),
                            Utils.drawableToBitmap(HnUtils.getAppContext(),
                                    applicationInfo.loadIcon(packageManager), iconWidth,
                                    iconHeight), command));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, "addItem -> e" + e);
        }
    }

    /**
     * Adds an entry whose label and icon are supplied directly, with no package lookup and no
     * dependence on packageManager.
     */
    private void addItem(List<AttachmentTypeSelectorAdapter$IconListItem> items, String label, Bitmap icon,
            int command) {
        items.add(new AttachmentTypeSelectorAdapter$IconListItem(label, icon, command));
    }

    /**
     * Builds the entries in display order with commands 1, 3, 2, 4, 6, 5. Commands 3 and 4 are
     * added only on the primary display, and 5 only when a music package name is returned. For
     * example, on a non-primary display with every package found, the list holds commands 1, 2, 6,
     * 5 in that order.
     */
    private List<AttachmentTypeSelectorAdapter$IconListItem> buildItemList(Context context) {
        // The size must be stored before any addItem call, because the package overload reads
        // these fields rather than taking them as parameters.
        int[] iconSize = AttachmentAreaUtils.getAttachmentIconSize();
        iconWidth = iconSize[0];
        iconHeight = iconSize[1];
        List<AttachmentTypeSelectorAdapter$IconListItem> items = new ArrayList<>();
        addItem(items, HnUtils.getGalleryPackage(), 1);
        boolean isPrimaryDisp = Utils.isPrimaryDisplay(context);
        if (isPrimaryDisp) {
            addItem(items, "com.hihonor.camera", 3);
        }
        addItem(items, HnUtils.getFileManagerPackage(), 2);
        if (isPrimaryDisp) {
            addItem(items, HnUtils.getSoundRecorderPackage(), 4);
        }

        // The documents entry uses a bundled drawable, so it is present even when packageManager
        // is null.
        Bitmap iconDoc =
                Utils.drawableToBitmap(context, context.getDrawable(R.drawable.ic_compose_document),
                        iconWidth, iconHeight);
        addItem(items, context.getString(R.string.documents), iconDoc, 6);
        String musicPkg = attachmentTypeEx.getMusicPackageName();
        if (!TextUtils.isEmpty(musicPkg)) {
            addItem(items, musicPkg, 5);
        }
        return items;
    }

    /**
     * Reads the item by position from the clicked view's own adapter, so the command matches what
     * was drawn. A callback that is not a MessageCompose receives nothing, and the dialog is
     * dismissed either way.
     */
    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AttachmentTypeSelectorAdapter adapter =
                (AttachmentTypeSelectorAdapter) adapterView.getAdapter();
        AttachmentTypeSelectorAdapter$IconListItem item = adapter.getItem(position);
        LogUtils.d(TAG, "onItemClick-->item Command : " + item.getCommand());
        if (callback != null && callback instanceof MessageCompose) {
            callback.onAttachmentTypeSelected(item.getCommand());
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Both arguments are ignored; cancel runs any cancel listener and then dismisses the dialog.
     */
    private void onNegativeClick(DialogInterface dialog, int item) {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    /**
     * Returns null, and builds no dialog, when the inflater or the layout is missing.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateDialog");
        View textEntryView;
        Dialog dialog = null;
        Context context = getActivity();

        LayoutInflater inflateFactory = LayoutInflater.from(getActivity());
        if (null == inflateFactory) {
            LogUtils.w(TAG, "onCreateDialog-> null == inflateFactory");
            return null;
        }
        textEntryView = inflateFactory.inflate(R.layout.attachment_type_select_view, null);
        if (textEntryView == null) {
            LogUtils.w(TAG, "onCreateDialog-> null == textEntryView");
            return null;
        }
        // A non-null state means the fragment was recreated through the empty constructor, leaving
        // callback null. Recovering it here must happen before packageManager is read, because
        // buildItemList depends on that field.
        if (null != savedInstanceState) {
            Activity activity = getActivity();
            if (activity instanceof MessageCompose) {
                callback = (MessageCompose) activity;
            }
        }
        // Without a MessageCompose callback, packageManager stays null on first creation, and the
        // grid shows only the documents entry.
        if (callback != null && callback instanceof MessageCompose) {
            packageManager = ((MessageCompose) callback).getPackageManager();
        }

        adapter = new AttachmentTypeSelectorAdapter(context, R.layout.icon_list_item,
                buildItemList(context));
        gridView = textEntryView.findViewById(R.id.attselectgridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(
                (adapterView, view, index, id)
                        -> AttachmentTypeSelectDialog.this.onItemClick(adapterView, view, index, id));
        AlertDialog.Builder builderTemp = new AlertDialog.Builder(context);
        builderTemp.setTitle(context.getString(R.string.select_att_type))
                .setView(textEntryView)
                .setNegativeButton(R.string.cancel_action, (dialogSelector, which) -> AttachmentTypeSelectDialog.this
                        .onNegativeClick(dialogSelector, which));
        dialog = builderTemp.create();
        // Kept so that the click handlers and onResume act on this same dialog instance.
        alertDialog = (AlertDialog) dialog;
        HnUtils.setDialogSecureFlag(alertDialog);
        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtils.d(TAG, "onDismiss");
        super.onDismiss(dialog);
    }

    /**
     * SOFT_INPUT_ADJUST_NOTHING stops the window from resizing or panning when the soft keyboard
     * shows. On a non-primary display, the grid built in onCreateDialog is given focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (alertDialog != null) {
            Window window = alertDialog.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        HnUtils.clearDialogBlurFlag(this);
        if (!Utils.isPrimaryDisplay(getActivity())) {
            gridView.requestFocus();
        }
    }

    /**
     * Adds nothing to the default state; the callback is not saved and is recovered from the
     * activity in onCreateDialog.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
