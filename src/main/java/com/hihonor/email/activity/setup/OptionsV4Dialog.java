/*
 * Shows a single-choice dialog built from string entries and a selected index carried in the
 * fragment arguments, and forwards the tapped position to a Parcelable callback. newInstance packs
 * the entries, selection, options type and callback into the Bundle. onCreate unpacks them and
 * onCreateDialog builds the list and title from them, so the arguments must be set before the
 * fragment is created. A static reference holds the most recently attached dialog, and attaching a
 * new one posts a dismissal of the previous one to the UI thread unless that one has already been
 * destroyed. Only options type 5 gets a title and delivers selections; other types show an
 * untitled list whose taps just close the dialog.
 */
package com.hihonor.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * 单选选项弹窗，选中结果通过 {@link Callback} 回调
 */
public class OptionsV4Dialog extends DialogFragment implements DialogInterface.OnClickListener {
    private final static String TAG = "OptionsV4Dialog";
    private final static String ARGUMENTS_KEY_ENTRIES = "option_entries";
    private final static String ARGUMENTS_KEY_SELECTED = "selected_index";
    private final static String ARGUMENTS_KEY_CALLBACK = "callback";
    private final static String ARGUMENTS_KEY_OPTIONS_TYPE = "options_type";

    
    private String[] entries;
    private int optionsType;

    /**
     * Shared by all dialogs of this class and replaced on every attach, so a newer dialog can
     * close the older one.
     */
    private static OptionsV4Dialog attachedDialog;
    
    /**
     * Set in onDestroy and checked inside the posted dismissal, so a fragment that is already torn
     * down is not dismissed again.
     */
    private boolean dismissed;
    
    private int selectedIndex;

    private Callback callback;

    //在主线程中关闭本界面，如果界面没被摧毁
    private void dismissIfNotDestroyed() {
        // getActivity is null once the fragment is detached; then nothing is posted and the old
        // dialog is left as it is.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!dismissed) {
                        dismissAllowingStateLoss();
                    }
                }
            });
        }
    }
    
    private void doCallback(int index) {
        if (callback == null) {
            LogUtils.w(TAG, "doCallback->Callback is null");
            return;
        }

        // Only type 5 is routed to the callback and any other type drops the selection, so a new
        // type needs a case here and a title case in onCreateDialog.
        switch (optionsType) {
            case 5:
                callback.onOptionSelected(index);
                break;
            default:
                break;
        }
    }

    /**
     * @param operation 记录着弹窗的选项数据和选中位置
     * @param callback  监听弹窗事件
     * @param optionsType 自定义到标识弹窗的类型
     * @param <T> 回调的类型，需可序列化
     * @param <S>  操作到数据类型
     * @param <U>  选项的数据类型
     * @return 一个 OptionsV4Dialog 类的实例
     */
    public static <T extends OptionsV4Dialog.Callback & Parcelable,
            S, U> OptionsV4Dialog newInstance(OptionsOperation<S, U> operation, T callback,
                                              int optionsType) {
        if (operation == null || callback == null) {
            throw new IllegalArgumentException();
        }
        Bundle arguments = new Bundle();
        U[] optionsArray = operation.getValues();
        // Entries are stored only when the runtime array class is exactly String[]; for any other
        // element type the bundle gets no entries and setupChoiceItems later adds no list.
        if (optionsArray.getClass() == String[].class) {
            String[] values = HnUtils.toStringArray(optionsArray);
            arguments.putStringArray(ARGUMENTS_KEY_ENTRIES, values);
            LogUtils.d(TAG, "newInstance->values is Integer");
        } else {
            LogUtils.e(TAG, "newInstance-> values is no type");
        }
        arguments.putInt(ARGUMENTS_KEY_SELECTED, operation.getSelectedIndex());
        arguments.putInt(ARGUMENTS_KEY_OPTIONS_TYPE, optionsType);
        // The callback travels inside the arguments, so it has to survive parcelling for the
        // dialog to notify anyone after re-creation.
        arguments.putParcelable(ARGUMENTS_KEY_CALLBACK, callback);
        OptionsV4Dialog dialog = new OptionsV4Dialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    //把新的 OptionsV4Dialog 对象指定给静态对象 attachedDialog 成员
    private static synchronized void setAttachedDialog(OptionsV4Dialog dialog) {
        attachedDialog = dialog;
    }
    /**
     * 把字符串数组设置给builder
     */
    private void setupChoiceItems(AlertDialog.Builder builder) {

        // Missing or empty entries leave the builder without items, giving a dialog with only a
        // title and the cancel button.
        if (entries == null || entries.length <= 0) {
            LogUtils.e(TAG, "setDialogSingleChoiceItems->no choice items");
            return;
        }
        LogUtils.d(TAG, "setDialogSingleChoiceItems->int choice items");
        builder.setSingleChoiceItems(entries, selectedIndex, this);
    }

    //关闭之前已附加的弹窗，并记录当前弹窗
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs on every attach, including re-attachment after re-creation; the previous dialog's
        // dismissal is posted to its activity's UI thread rather than done inline.
        if (attachedDialog != null) {
            attachedDialog.dismissIfNotDestroyed();
        }
        setAttachedDialog(this);
    }

    //单击窗口中的选项或者弹窗中的单击事件
    public void onClick(DialogInterface dialog, int which) {
        // A list tap reports the item index (0 or more) as which, and the cancel button reports
        // BUTTON_NEGATIVE and goes straight to dismissal. Any other negative value, or a missing
        // callback, returns without dismissing.
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            LogUtils.d(TAG, "onClick->position = " + which);
            if (0 > which || callback == null) {
                return;
            }
            doCallback(which);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        // The catches cover index errors raised while reading the bundle. Fields read before a
        // failure keep their new values, and the later ones keep their defaults of 0 or null.
        try {
            optionsType = arguments.getInt(ARGUMENTS_KEY_OPTIONS_TYPE);
            selectedIndex = arguments.getInt(ARGUMENTS_KEY_SELECTED);
            callback = arguments.getParcelable(ARGUMENTS_KEY_CALLBACK);
            entries = arguments.getStringArray(ARGUMENTS_KEY_ENTRIES);
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.e(TAG, "cannot get array from bundle: " + e);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(TAG, "cannot get array from bundle: " + e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateDialog");
        FragmentActivity activity = getActivity();
        String dialogTitle = "";
        // For any type other than 5 the title stays the empty string.
        switch (optionsType) {
            case 5:
                dialogTitle = getString(R.string.replies_4_0);
                break;
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(dialogTitle);
        setupChoiceItems(builder);
        builder.setNegativeButton(R.string.cancel, this);
        return builder.create();
    }

    public void onDestroy() {
        // Set before super.onDestroy so that a dismissal posted earlier by a newer dialog's
        // onAttach sees it when that dismissal runs.
        dismissed = true;
        super.onDestroy();
    }

    /**
     * Extends Parcelable because the callback is stored in the fragment arguments Bundle.
     */
    public interface Callback extends Parcelable {
        /**
         * 当弹窗的选项被单击时调用
         * @param position  position passed from the Dialog in its onClick override
         */
        void onOptionSelected(int position);
    }
}
