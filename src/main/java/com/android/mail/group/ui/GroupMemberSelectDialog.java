/*
 * Shows a message's addresses in sections keyed by title string id and reports the checked ones.
 * The map travels in the fragment arguments, and onCreateDialog builds the adapter from it. List
 * taps toggle items in the adapter, and the adapter reports back through onSelectionChanged to
 * enable or disable OK. OK hands the adapter's selected addresses to the Callback, which is also
 * told when the dialog is dismissed.
 */
package com.android.mail.group.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.android.mail.group.adapter.GroupMemberSelectAdapter;
import com.hihonor.email.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick the addresses of a message (grouped by From, To and Cc) that form a new
 * contact group.
 */
public class GroupMemberSelectDialog extends DialogFragment
        implements GroupMemberSelectAdapter.SelectAdapterCallback {
    private static final String ARG_GROUPS = "groups";

    /** Told about the chosen addresses, and when the dialog goes away. */
    public interface Callback {
        void onMembersSelected(String[] emails);

        void onDismiss();
    }

    /**
     * Set by the host with setCallback. It is a plain field rather than an argument, so while none
     * is set the chosen addresses and the dismissal are not reported.
     */
    private Callback callback;
    private GroupMemberSelectAdapter adapter;
    private AlertDialog dialog;

    /** The dialog for the address lists, keyed by the string id of their section title. */
    public static GroupMemberSelectDialog newInstance(HashMap<Integer, ArrayList<String>> groupMap) {
        GroupMemberSelectDialog fragment = new GroupMemberSelectDialog();
        Bundle args = new Bundle();
        // Stored as a Serializable argument so the fragment can rebuild the same list when the
        // system recreates it.
        args.putSerializable(ARG_GROUPS, groupMap);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HashMap<Integer, ArrayList<String>> groups =
                (HashMap<Integer, ArrayList<String>>) getArguments().getSerializable(ARG_GROUPS);
        // A missing map falls back to an empty one, so the list shows nothing.
        adapter = new GroupMemberSelectAdapter(getActivity(), groups == null ? new HashMap<>() : groups);
        adapter.setCallback(this);
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> adapter.toggleItemChecked(position));
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.email_groupmembers)
                .setView(list)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (callback != null) {
                        callback.onMembersSelected(adapter.getSelectedAddresses());
                    }
                })
                .create();
        return dialog;
    }

    @Override
    public void onSelectionChanged(boolean hasSelection) {
        // The positive button is looked up on each call because it is null until the dialog is
        // shown; a change reported before then is ignored.
        if (dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(hasSelection);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
