/*
 * Shows a single-choice list of options in a dialog fragment and reports the picked position to a
 * parcelable callback. newInstance packs the values, dialog type, preselected index and callback
 * into the fragment arguments. onCreate unpacks them, and onCreateDialog picks a title by type and
 * fills the list. The static sCurrentDialog keeps at most one of these dialogs on screen, because
 * attaching a new one dismisses the previous one on the UI thread. The type code also decides
 * which callback method receives a selection.
 */
package com.hihonor.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

public class OptionsDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * The most recently attached dialog, replaced on each attach.
     */
    private static OptionsDialog sCurrentDialog;

    /**
     * The options type parameter.
     */
    private static final String OPTIONS_TYPE = "options_type";

    /**
     * Extra key for string type options
     */
    private static final String OPTION_STRING_VALUE_KEY = "options_string_values";

    /**
     * Extra key for integer type options
     */
    private static final String OPTION_INT_VALUE_KEY = "options_int_values";

    /**
     * SELECTED_INDEX parameter.
     */
    private static final String SELECTED_INDEX = "selected_index";

    /**
     * CALLBACK parameter.
     */
    private static final String CALLBACK = "callback";

    /**
     * Parcelable so the callback can travel in the fragment arguments and be restored with them.
     */
    public interface Callback extends Parcelable {

        /**
         * Called when the frequency of sync is selected.
         *
         * @param index the selected position.
         */
        void onCheckFrequencySelected(int index);

        /**
         * Called when the option item is selected.
         *
         * @param index the selected position.
         */
        void onOptionSelected(int index);
    }

    private Callback callback;

    private String[] stringValues;

    private int optionsType;

    private int[] intValues;

    private int selectedIndex;

    /**
     * Set in onDestroy so that a dismiss already queued by a newer dialog's attach does nothing
     * once this fragment is destroyed.
     */
    boolean destroyed;

    /**
     * Posts the dismiss to the UI thread; when no activity is attached, nothing is posted.
     */
    private void dismissOnUiThread() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        dismissAllowingStateLoss();
                    }
                }
            });
        }
    }

    private void doCallback(int index) {
        if (callback == null) {
            LogUtils.w("OptionsDialog", "doCallback->Callback is null");
            return;
        }
        // Type 1 goes to onCheckFrequencySelected, and types 2, 3 and 5 go to onOptionSelected.
        // Any other type, such as 4, gets no callback.
        switch (optionsType) {
            case 1: // check frequency
                callback.onCheckFrequencySelected(index);
                break;
            case 2: // mail window
            case 3: // incoming security
            case 5: // auto response
                callback.onOptionSelected(index);
                break;
        }
    }

    /**
     * The int values are string resource ids, turned into display text in the same order. With no
     * values it returns an empty array.
     */
    private String[] getStringFromIntValues() {
        if (intValues == null || intValues.length == 0) {
            LogUtils.e("OptionsDialog", "getStringFromIntValues->no int values");
            return new String[0];
        }
        String[] tmpStringValues = new String[intValues.length];
        for (int i = 0; i < tmpStringValues.length; i++) {
            tmpStringValues[i] = getString(intValues[i]);
        }

        return tmpStringValues;
    }

    /**
     * getValues must return a non-null array, and its exact runtime class picks the storage.
     * String[] is kept as strings and Integer[] as ints converted through HnUtils. Any other array
     * class, for example an Object[] holding strings, stores no values, so the dialog shows no
     * items.
     */
    public static <T extends Callback & Parcelable, S, U> OptionsDialog newInstance(
            OptionsOperation<S, U> operation, T callback, int optionsType) {
        if (operation == null || callback == null) {
            throw new IllegalArgumentException();
        }

        Bundle args = new Bundle();
        U[] values = operation.getValues();
        if (String[].class == values.getClass()) {
            LogUtils.d("OptionsDialog", "newInstance->values is String");
            args.putStringArray(OPTION_STRING_VALUE_KEY, HnUtils.toStringArray(values));
        } else if (Integer[].class == values.getClass()) {
            LogUtils.d("OptionsDialog", "newInstance->values is Integer");
            args.putIntArray(OPTION_INT_VALUE_KEY, HnUtils.toIntArray(values));
        } else {
            LogUtils.e("OptionsDialog", "newInstance->values is no type");
        }
        args.putInt(OPTIONS_TYPE, optionsType);
        args.putInt(SELECTED_INDEX, operation.getSelectedIndex());
        args.putParcelable(CALLBACK, callback);
        OptionsDialog dialog = new OptionsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private static synchronized void setCurrentDialog(OptionsDialog dialog) {
        sCurrentDialog = dialog;
    }

    private void setDialogSingleChoiceItems(AlertDialog.Builder builder) {
        // String values take priority over int resource ids. With neither, the dialog shows only a
        // title and a cancel button.
        if (stringValues != null && stringValues.length > 0) {
            LogUtils.d("OptionsDialog", "setDialogSingleChoiceItems->String choice items");
            builder.setSingleChoiceItems(stringValues, selectedIndex, this);
        } else if (intValues != null && intValues.length > 0) {
            LogUtils.d("OptionsDialog", "setDialogSingleChoiceItems->int choice items");
            builder.setSingleChoiceItems(getStringFromIntValues(), selectedIndex, this);
        } else {
            LogUtils.e("OptionsDialog", "setDialogSingleChoiceItems->no choice items");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Dismisses the dialog attached before this one, then records this one as current, so
        // opening a new options dialog replaces any earlier one.
        OptionsDialog current = sCurrentDialog;
        if (current != null) {
            current.dismissOnUiThread();
        }
        setCurrentDialog(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cancel button only dismisses. A list position of 0 or more calls back and then
        // dismisses. Any other negative value, or a missing callback, returns without dismissing.
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            LogUtils.d("OptionsDialog", "onClick->position = " + which);
            if (which < 0 || callback == null) {
                return;
            }
            doCallback(which);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stringValues = getArguments().getStringArray(OPTION_STRING_VALUE_KEY);
        // Int values are read only when no string values were stored, matching the priority used
        // when building the list.
        if (stringValues == null || stringValues.length == 0) {
            intValues = getArguments().getIntArray(OPTION_INT_VALUE_KEY);
        }
        optionsType = getArguments().getInt(OPTIONS_TYPE);
        selectedIndex = getArguments().getInt(SELECTED_INDEX);
        callback = getArguments().getParcelable(CALLBACK);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        String title = "";
        // An unknown type gets an empty title; the type codes match those in doCallback.
        switch (optionsType) {
            case 3: // incoming security
                title = getString(R.string.account_setup_incoming_security_label);
                break;
            case 2: // mail window
                title = getString(R.string.account_setup_options_mail_window_label_3_0_5);
                break;
            case 5: // auto response
                title = getString(R.string.replies_4_0);
                break;
            case 1: // check frequency
                title = getString(R.string.account_setup_options_mail_check_frequency_label);
                break;
            default:
                title = "";
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);

        setDialogSingleChoiceItems(builder);

        // This fragment is also the cancel button's listener; onClick handles that button as
        // BUTTON_NEGATIVE.
        builder.setNegativeButton(R.string.cancel, this);

        return builder.create();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
