/*
 * Shows a dialog that lists contacts by name and number and lets the user pick one to call. One
 * shared fragment instance is kept. getInstance stores the list in a static field, and both the
 * list adapter and ContactItemClickListener read that field by position. onCreateDialog builds the
 * list, its scrollbar, the adapter and the click listener. It keeps the AlertDialog in a field so
 * the click listener can dismiss it.
 */
package com.hihonor.mail.conversation.hilink;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.email.activity.UiUtilities;
import com.hihonor.android.widget.ListView;
import com.hihonor.email.R;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;

public class HiCallChooserDialog extends DialogFragment {
    /**
     * Created lazily under LOCK with double-checked locking; volatile makes the constructed
     * instance visible to other threads.
     */
    private static volatile HiCallChooserDialog instance = null;
    private static final Object LOCK = new Object();
    AlertDialog dialog;

    /**
     * Shared by every user of this class and replaced as a whole by each getInstance call.
     */
    static ArrayList<HiCallMemberInfos.Contact> contacts = new ArrayList<>();
    private static DialogInterface.OnClickListener dismissListener = new DismissOnClickListener();

    public static HiCallChooserDialog getInstance(ArrayList<HiCallMemberInfos.Contact> contacts) {
        if (HiCallChooserDialog.instance == null) {
            synchronized (HiCallChooserDialog.LOCK) {
                if (HiCallChooserDialog.instance == null) {
                    HiCallChooserDialog.instance = new HiCallChooserDialog();
                }
            }
        }
        // This runs on every call, not only the first, so the next dialog shows the list from the
        // most recent caller.
        HiCallChooserDialog.contacts = contacts;
        return HiCallChooserDialog.instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_select_dialog, null);
        ListView list = (ListView)view.findViewById(R.id.contacts_selected_list);
        // Attaches the scrollbar view from the same layout to the list.
        HwScrollbarHelper.bindListView(list,(HwScrollbarView) view.findViewById(R.id.contact_selected_scrollbar));
        list.setAdapter(new HiCallMemberAdapter(getActivity()));
        list.setOnItemClickListener(new ContactItemClickListener(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.conversation_dialog_call).setView(view);
        builder.setNegativeButton(R.string.cancel, dismissListener);
        // Kept in a field because ContactItemClickListener dismisses through it after a call is
        // placed.
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment instance is reused, so the field is cleared here and set again by the next
        // onCreateDialog.
        dialog = null;
    }

    static class HiCallMemberAdapter extends BaseAdapter {
        private Context context;

        HiCallMemberAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return HiCallChooserDialog.contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return HiCallChooserDialog.contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Inflated with no parent. Rows that the list passes back are reused and only
                // rebound below.
                view = LayoutInflater.from(context).inflate(R.layout.hiwork_hicall_member_item, null);
            }
            HwTextView contactName = (HwTextView) UiUtilities.findChildView(view, R.id.contacts_name);
            HwTextView contactAddress = (HwTextView) UiUtilities.findChildView(view, R.id.contacts_address);

            HiCallMemberInfos.Contact contact = HiCallChooserDialog.contacts.get(position);
            contactName.setText(contact.getName());
            contactAddress.setText(contact.getNumber());

            // Only the last row hides its divider: with three contacts, row 2 hides it and rows 0
            // and 1 show it.
            if (position == getCount() - 1) {
                UiUtilities.findChildView(view, R.id.divider_line).setVisibility(View.GONE);
            } else {
                // recycled views may still have the divider hidden
                UiUtilities.findChildView(view, R.id.divider_line).setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
