package com.hihonor.mail.ui.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.hihonor.email.R;
import com.hihonor.emailcommon.provider.VipMember;
import com.hihonor.mail.chips.AccountSpecifier;
import com.hihonor.mail.chips.EmailRecipientAdapter;

import java.util.regex.Pattern;

/**
 * Dialog to add a VIP address or edit an existing one.
 */
public class VipEditDialog extends DialogFragment implements DialogInterface.OnClickListener,
        TextWatcher {
    private static final String TAG = "VipEditDialog";

    private static final String ARG_MEMBER_ID = "vip_member_id";

    private static final String ARG_EDIT_MEMBER = "vip_member";

    private static final String IS_EDIT = "is_edit";

    private static final String ARG_EDITED_ADDRESS = "edited_address";

    private static final String ARG_TAG = "fragment_tag";

    private static final long INVALID_MEMBER_ID = -1L;

    private VipChipsEditText recipientInput;

    private AlertDialog dialog;

    private long memberId = INVALID_MEMBER_ID;

    private VipMember member;

    private AccountSpecifier recipientAdapter;

    private Callback callback = null;

    private Pattern quotePattern = Pattern.compile("(?:\")|(?:')", Pattern.CASE_INSENSITIVE);

    private boolean editing = false;

    /**
     * Callback notified when a VIP address is added or edited.
     */
    public interface Callback {
        /**
         * add a VIP address.
         *
         * @param address the address which just been added
         */
        void onVipAddressAdded(Address address);

        /**
         * When the VIP of the edit completely, the component callback inform.
         *
         * @param member the VipMember that need update.
         * @param memberId  the member id.
         */
        void onVipEdited(VipMember member, long memberId);
    }

    public VipEditDialog() {
        // no-op
    }

    private boolean isVipAddressDirty(VipMember member, String newAddress) {
        if (TextUtils.isEmpty(newAddress)) {
            LogUtils.w(TAG, "isVipAddressDirty-> newAddress is null");
            return false;
        }
        if (!newAddress.trim().equals((member.emailAddress.trim()))) {
            member.emailAddress = newAddress.trim();
            return true;
        }
        return false;
    }

    /**
     * Factory method to create a new VipEditDialog.
     *
     * @param member the member to edit, or null to add a new one
     * @param callback notified when the address is saved
     * @return a newly instantiated VipEditDialog
     */
    public static VipEditDialog newInstance(VipMember member, Callback callback) {
        // The member goes into the arguments so it outlives recreation of the fragment. The
        // callback is only a field, so onCreateDialog recovers it from the saved fragment tag.
        VipEditDialog dialog = new VipEditDialog();
        Bundle args = new Bundle();
        if (member != null) {
            args.putLong(ARG_MEMBER_ID, member.id);
            args.putParcelable(ARG_EDIT_MEMBER, member);
        } else {
            // INVALID_MEMBER_ID marks add mode. onCreateDialog enters edit mode only when both a
            // member and a valid id are present.
            args.putLong(ARG_MEMBER_ID, INVALID_MEMBER_ID);
        }
        dialog.setArguments(args);
        // callback for custom behavior
        dialog.callback = callback;
        return dialog;
    }

    /**
     * The listener stays attached for the dialog's lifetime and runs on every layout pass,
     * including when the keyboard appears or hides.
     */
    private void attachLayoutListener(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // decorView is top-level view of the dialog
            final View decorView = window
                    .getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        private final Rect visibleFrame = new Rect();

                        @Override
                        public void onGlobalLayout() {
                            // Layout passes can still arrive after the fragment is detached, when
                            // there is no activity to measure against.
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            decorView.getWindowVisibleDisplayFrame(visibleFrame);
                            WindowManager wm = activity.getWindowManager();
                            DisplayMetrics outMetrics = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(outMetrics);
                            // topPanel is a View containing the AlertDialog's title
                            int topPanelID = getContext().getResources().getIdentifier
                                    ("topPanel", "id", "android");
                            View topPanel = dialog.findViewById(topPanelID);
                            // The title panel id is looked up by name in the framework package.
                            // When it is not found, the drop-down height is also left unchanged.
                            if (topPanel == null) {
                                return;
                            }
                            // Hide the title while the keyboard covers part of the window in multi-window mode.
                            topPanel.setVisibility((outMetrics.heightPixels >
                                    visibleFrame.bottom && activity.isInMultiWindowMode()) ?
                                    View.GONE : View.VISIBLE);
                            // Update list drop down height.
                            updateDropDownHeight();
                        }
                    });
        }
    }

    private void setErrorString(String error) {
        if (recipientInput == null) {
            LogUtils.w(TAG, "setErrorString-> edit view is null.");
            return;
        }
        recipientInput.setError(error);
    }

    /**
     * Drop-down height is the space from the top of the input field to the bottom of the visible
     * window frame, but never less than one folder list item. For example, a frame bottom of 900
     * and a field top of 700 gives 200; with a field top of 800 the minimum is used. Needs
     * recipientInput and an attached activity.
     */
    final void updateDropDownHeight() {
        Resources res = getResources();
        int minDropDownHeight = res.getDimensionPixelSize(R.dimen.folder_list_item_height);
        Rect visibleRect = new Rect();
        int[] screenCords = new int[2];
        recipientInput.getLocationOnScreen(screenCords);
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        int visibleHeight = visibleRect.bottom - screenCords[1];
        // If visible height is greater than minimum height, use it.
        // Else show At least 1 item.
        if (visibleHeight > minDropDownHeight)
            recipientInput.setDropDownHeight(visibleHeight);
        else
            recipientInput.setDropDownHeight(minDropDownHeight);
    }

    /**
     * Interplay between the content of the text field with state of the confirmation button.
     *
     * @param editable Editable
     * @see TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // dialog is assigned only at the end of onCreateDialog, after the watcher is registered.
        if (dialog == null) {
            LogUtils.w(TAG, "afterTextChanged-> mDialog is null.");
            return;
        }
        // A quote character, single or double, blocks saving and shows an error even if the
        // address check accepts it. The positive button is enabled only when the text is valid and
        // has no quote.
        final boolean valid = Address.isValidVipAddress(editable.toString().trim());
        boolean quoted = quotePattern.matcher(editable.toString().trim()).find();
        setErrorString(quoted
                ? getString(R.string.message_compose_error_invalid_email_single) : null);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(valid && !quoted);
    }

    /**
     * Empty implementation of the {@link TextWatcher} callback.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // No-op
    }

    /**
     * Called when the user presses a dialog button.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // In edit mode the callback fires only when the address really changed, so an unchanged
        // save just closes the dialog. Without a callback the input is dropped after logging.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.cancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (callback == null) {
                    LogUtils.w(TAG, "onClick-> Callback be null!");
                    return;
                }
                if (editing) {
                    LogUtils.d(TAG, "onClick-> Callback to edit");
                    if (isVipAddressDirty(member, recipientInput.getText().toString())) {
                        LogUtils.d(TAG, "onClick-> edit is dirty, need update");
                        callback.onVipEdited(member, memberId);
                    }
                } else {
                    LogUtils.d(TAG, "onClick-> Callback to add");
                    callback.onVipAddressAdded(recipientInput.getVipAddress());
                }
                break;
            default:
        }

    }

    /**
     * Creates the view hierarchy including the confirmation dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Null in add mode, because newInstance stores the member only when one is given.
        member = getArguments().getParcelable(ARG_EDIT_MEMBER);
        memberId = getArguments().getLong(ARG_MEMBER_ID, INVALID_MEMBER_ID);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View content = inflater.inflate(R.layout.vip_edit_entry, null);
        if (content == null) {
            LogUtils.e(TAG, "onCreateDialog-> Inflate may be error!");
            return null;
        }
        recipientInput = (VipChipsEditText) content.findViewById(R.id.search_vip);
        recipientInput.requestFocus();
        recipientAdapter = new EmailRecipientAdapter(getActivity(),
                false);
        recipientInput.setAdapter((EmailRecipientAdapter) recipientAdapter);
        recipientInput.setTokenizer(new Rfc822Tokenizer());

        if (savedInstanceState != null) {
            // set the input from saved state
            String editText = savedInstanceState.getString(ARG_EDITED_ADDRESS);
            if (editText != null) {
                recipientInput.setText(editText);
            }

            // Restore edit mode and the edited member id.
            editing = savedInstanceState.getBoolean(IS_EDIT, false);
            // The edit flag and id are saved only in edit mode, so missing keys mean add mode.
            if (editing) {
                memberId = savedInstanceState.getLong(ARG_MEMBER_ID, -1);
            }

            // find our listener from the parent fragment with the saved tag
            String tag = savedInstanceState.getString(ARG_TAG);
            // The callback is recovered only when it was an AddVipFragment still registered under
            // the saved tag. Otherwise the positive button does nothing but log.
            if (!TextUtils.isEmpty(tag)) {
                LogUtils.i(TAG, "get saved tag: " + tag);
                Fragment fragment = getActivity().getFragmentManager().findFragmentByTag(tag);
                if (fragment != null && fragment instanceof Callback) {
                    callback = (Callback) fragment;
                }
            }
        }
        // This runs after the saved-state restore, so in edit mode the member's stored address
        // is shown only when there is no saved state to restore.
        if (null != member && INVALID_MEMBER_ID != memberId) {
            editing = true;
            //Display Vip member Address,support edit address
            if (savedInstanceState == null) {
                recipientInput.setText(member.emailAddress);
            }
        }

        // The watcher is registered after the initial setText calls, so those do not run
        // validation. Threshold 1 offers suggestions from the first character.
        recipientInput.setSelection(recipientInput.length());
        recipientInput.addTextChangedListener(this);
        recipientInput.setThreshold(1);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(getResources().getString(R.string.vip_edit_dialog_title))
                .setView(content)
                .setNegativeButton(R.string.cancel_action, this)
                .setPositiveButton(R.string.save_action, this);

        dialog = dialogBuilder.create();
        // set layout listener
        attachLayoutListener(dialog);
        return dialog;
    }

    /**
     * Called by the Android runtime when the Fragment matching this Dialog makes it's way into the
     * foreground. On this spot, we take care of some behavioral tweaks for the underlying dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (dialog == null) {
            LogUtils.w(TAG, "onResume-> mDialog is null.");
            return;
        }
        // Always show the soft keyboard.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Disable the button until a valid address was entered
        if (recipientInput.length() == 0) {
            // Empty input is disabled here. Prefilled text from edit mode or restored state
            // is validated below.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            afterTextChanged(recipientInput.getText());
        }
    }

    /**
     * Save the contents of the text box
     *
     * @param outState Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the raw field text. The edit flag and id are saved only when editing, and the tag
        // only for an AddVipFragment callback.
        super.onSaveInstanceState(outState);
        // save the user input in the target
        outState.putString(ARG_EDITED_ADDRESS, recipientInput.getText().toString());
        if (editing) {
            outState.putBoolean(IS_EDIT, editing);
            outState.putLong(ARG_MEMBER_ID, memberId);
        }
        // save fragment tag, if applicable
        Callback curCallback = callback;
        if (curCallback != null && curCallback instanceof AddVipFragment) {
            outState.putString(ARG_TAG, ((AddVipFragment) curCallback).getTag());
        }
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // No-op
    }

}
