/*
 * Shows a single-choice list of sort types and reports the picked type to a Parcelable callback.
 * newInstance packs the types, the index of the current type, the dialog type and the callback
 * into arguments; onCreate unpacks them and onCreateDialog builds the list from them. A static
 * instance keeps one dialog at a time: attaching a new one posts a dismiss of the previous one to
 * the UI thread, and detaching clears the slot only if it still holds this dialog. Picks and
 * cancels are both sent to EmailBigDataReport.
 */
package com.hihonor.mail.sort;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;

import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;

/**
 * SortType Choose Dialog
 */
public class SortTypeChooseDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

    /**
     * Indexed by sort type value, so the order here defines which label each numeric sort type
     * shows; only dialog type 0 uses this table.
     */
    static final int[] sortTypeLabels = {
            R.string.sort_by_date_desc,
            R.string.sort_by_date_asc,
            R.string.sort_by_sender_a2z,
            R.string.sort_by_sender_z2a,
            R.string.sort_by_receiver_a2z,
            R.string.sort_by_receiver_z2a,
            R.string.sort_by_read_unread,
            R.string.sort_by_subject_a2z,
            R.string.sort_by_subject_z2a,
            R.string.sort_by_attachments_desc,
            R.string.sort_by_attachments_asc,
            R.string.sort_by_email_priority_desc,
            R.string.sort_by_email_priority_asc
    };

    /**
     * Position of the current sort type within sortTypes, or -1 when it is absent, so no item
     * starts checked.
     */
    private int oldSortTypeIndex = -1;

    private int dialogType = -1;

    private boolean showing;

    private static SortTypeChooseDialog sInstance;

    private int[] sortTypes;

    private SortTypeChooseDialogCallback callback;

    /**
     * Set in onDestroy and read by the dismiss task so a dialog already destroyed is not dismissed
     * again.
     */
    boolean destroyed;

    /**
     * dismiss On UiThread
     */
    private void dismissOnUiThread() {
        // Posted rather than run directly so a dismiss requested from onAttach of a newer dialog
        // runs on the UI thread.
        getActivity().runOnUiThread(new SortTypeChooseDialogDismissTask(this));
    }

    /**
     * get Sort Item Labels
     */
    private String[] getSortItemLabels() {
        return getLabels(dialogType == 0 ? sortTypeLabels : null);
    }

    /**
     * get Title
     */
    private String getTitle() {
        // Only dialog type 0 has a title; any other type gets an empty string.
        Activity activity = getActivity();
        Resources resources = activity.getResources();
        String title = "";
        switch (dialogType) {
            case 0:
                title = resources.getString(R.string.sort_action);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * getSortLabelResId
     * @param sortType sortType
     */
    public static int getSortLabelResId(int sortType) {
        // Out-of-range types fall back to index 0; for example, 20 or -1 both return the
        // date-descending label.
        if (sortType < 0
                || sortType >= sortTypeLabels.length) {
            sortType = 0;
        }
        return sortTypeLabels[sortType];
    }

    /**
     * get Labels
     * @param labels labels
     */
    private String[] getLabels(int[] labels) {
        // Returns an empty array for any dialog type other than 0 or when onCreate found no
        // arguments.
        if (labels == null || sortTypes == null) {
            return new String[0];
        }
        int len = sortTypes.length;
        Resources resources = getActivity().getResources();
        String[] labelStrings = new String[len];
        for (int i = 0; i < len; i++) {
            int type = sortTypes[i];
            // Entries outside the label table show as blank items instead of throwing; for example
            // sortTypes {0, 7, 99} gives date-descending, subject A-Z and "".
            if (type < 0 || type >= labels.length) {
                labelStrings[i] = "";
            } else {
                int labelResId = labels[type];
                labelStrings[i] = resources.getString(labelResId);
            }
        }
        return labelStrings;
    }

    /**
     * newInstance
     * @param sortTypes sortTypes
     * @param oldSortType oldSortType
     * @param callback callback
     * @param dialogType dialogType
     */
    public static <T extends SortTypeChooseDialogCallback & Parcelable> SortTypeChooseDialog newInstance(
            int[] sortTypes,
            int oldSortType, T callback, int dialogType) {
        // Rejects an empty type list and a null callback up front, since the dialog could offer
        // nothing or report to no one.
        if (sortTypes.length == 0) {
            throw new IllegalArgumentException();
        }
        if (callback == null) {
            throw new IllegalArgumentException();
        }
        Bundle arguments = new Bundle();
        arguments.putIntArray("sort_types", sortTypes);
        int oldSortTypeIndex = -1;
        // Finds the list position of the current type; for sortTypes {0, 3, 7} and oldSortType 3
        // the stored index is 1, and an absent type stays -1.
        for (int i = 0; i < sortTypes.length; i++) {
            if (oldSortType == sortTypes[i]) {
                oldSortTypeIndex = i;
                break;
            }
        }
        arguments.putInt("old_sort_types_index", oldSortTypeIndex);
        arguments.putInt("dialog_type", dialogType);
        // The callback must be Parcelable so it survives in the arguments when the fragment is
        // recreated.
        arguments.putParcelable("callback", callback);
        SortTypeChooseDialog dialog = new SortTypeChooseDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    private static synchronized void setInstance(SortTypeChooseDialog dialog) {
        sInstance = dialog;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Dismisses any earlier dialog before taking the static slot, so only the newest one stays
        // on screen.
        if (sInstance != null) {
            sInstance.dismissOnUiThread();
        }
        setInstance(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // -2 marks a cancel in the report, set apart from -1, which onClick sends when no type
        // could be resolved.
        EmailBigDataReport.reportFormatted(1016, "{SORT_BY:%d}", -2);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int value = -1;
        // The bounds check guards against a position outside sortTypes; in that case no callback
        // fires and -1 is reported.
        if (callback != null && sortTypes != null
                && sortTypes.length > which) {
            value = sortTypes[which];
            callback
                    .onSortTypeSelected(dialogType, value);
        }
        // Dismissed allowing state loss so a pick made while the activity saves its state does not
        // throw.
        dismissAllowingStateLoss();
        EmailBigDataReport.reportFormatted(1016, "{SORT_BY:%d}", value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // These arguments come from newInstance; if none were set, the fields keep their defaults
        // and the list is empty.
        sortTypes = args.getIntArray("sort_types");
        oldSortTypeIndex = args.getInt("old_sort_types_index");
        dialogType = args.getInt("dialog_type");
        callback = (SortTypeChooseDialogCallback) args
                .getParcelable("callback");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // showing is true from dialog creation until onDestroy.
        showing = true;
        String title = getTitle();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        // choose sort type
        builder.setSingleChoiceItems(getSortItemLabels(), oldSortTypeIndex, this);
        builder.setNegativeButton(R.string.cancel, new SortTypeChooseDialogCancelListener(this));
        return builder.create();
    }

    @Override
    public void onDestroy() {
        showing = false;
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Compared first so a dialog detaching after a newer one attached does not clear the newer
        // one's slot.
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
