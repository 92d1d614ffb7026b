/*
 * Builds the options step, with two tappable rows (sync frequency and, for Exchange only, the mail
 * window), each backed by a SelectionOptions that OptionsDialog edits. Initial choices come from
 * the account's sync interval and lookback. The shared HnAccountSetupOptionsFragmentEx instance
 * adds the sync-tasks view, and the customisation may add rows of its own. saveToAccount turns the
 * selected positions back into account values, and the host reads the notify and sync-tasks
 * choices through the two getters.
 */
package com.android.email.activity.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.activity.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.activity.setup.OptionsDialog;
import com.hihonor.email.activity.setup.OptionsSelectedCallback;
import com.hihonor.email.activity.setup.SelectionOptions;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.Arrays;

/**
 * The options step of a manual setup: how often to sync, how far back (Exchange), whether to
 * notify of new mail and, through HnAccountSetupOptionsFragmentEx, whether to sync tasks; the
 * customisation may add its rows (HnCustAccountSetupOptionsFragment). Next goes to the host.
 */
public class AccountSetupOptionsFragment extends AccountSetupFragment {
    /** OptionsDialog types of the two rows. */
    private static final int TYPE_FREQUENCY = 1;
    private static final int TYPE_WINDOW = 2;

    /**
     * One shared instance from getInstance builds the sync-task view and later answers
     * isSyncTasksChecked.
     */
    private final HnAccountSetupOptionsFragmentEx optionsEx = HnAccountSetupOptionsFragmentEx.getInstance();
    private SelectionOptions frequency;
    private SelectionOptions window;
    private HwCheckBox notify;

    public static AccountSetupOptionsFragment newInstance() {
        return new AccountSetupOptionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, R.layout.account_setup_options, -1);
        Account account = getSetupData().getAccount();
        String[] frequencyValues = getResources().getStringArray(R.array.account_settings_check_frequency_value_strings);
        // The row position is the index of the interval's string in the value array; for example,
        // an interval of 15 matching the third value gives index 2, and an interval not found
        // gives -1, which bindRow turns into 0.
        frequency = bindRow(view, R.id.account_check_frequency_row, R.id.account_check_frequency,
                R.array.account_settings_check_frequency_entries,
                Arrays.asList(frequencyValues).indexOf(String.valueOf(account.getSyncInterval())), TYPE_FREQUENCY);
        window = bindRow(view, R.id.account_sync_window_row, R.id.account_sync_window,
                R.array.account_settings_mail_window_entries, Math.max(account.syncLookback, 0), TYPE_WINDOW);
        boolean exchange = account.hostAuthRecv != null && account.hostAuthRecv.isExchange();
        UiUtilities.findChildView(view, R.id.account_sync_window_row)
                .setVisibility(exchange ? View.VISIBLE : View.GONE);
        notify = (HwCheckBox) UiUtilities.findChildView(view, R.id.account_notify);
        optionsEx.createSyncTaskView(view);
        // Exchange accounts are the ones flagged for task sync here.
        optionsEx.setSyncTask(exchange);
        HnCustAccountSetupOptionsFragment cust = HnCustUtils.createObj(HnCustAccountSetupOptionsFragment.class);
        if (cust != null) {
            cust.initSetupOptionsView(getActivity(), view, inflater);
        }
        setPreviousVisibility(View.GONE);
        return view;
    }

    private SelectionOptions bindRow(View view, int rowId, int textId, int entriesId, int index, int type) {
        String[] entries = getResources().getStringArray(entriesId);
        // Entries serve as both labels and values, and the start selection is chosen by its entry
        // text.
        SelectionOptions options = new SelectionOptions(entries, entries, entries[Math.max(index, 0)]);
        HwTextView text = (HwTextView) UiUtilities.findChildView(view, textId);
        text.setText(options.getEntry());
        // The callback updates the row's text when the dialog reports a choice.
        OptionsSelectedCallback callback = new OptionsSelectedCallback(options, text);
        UiUtilities.findChildView(view, rowId).setOnClickListener(v ->
                OptionsDialog.newInstance(options, callback, type).show(getFragmentManager(), "OptionsDialog"));
        return options;
    }

    /** Writes the sync choices into the account. */
    public void saveToAccount(Account account) {
        String[] values = getResources().getStringArray(R.array.account_settings_check_frequency_value_strings);
        // Maps the chosen position back through the value array, so the entries and value arrays
        // must share order and length.
        account.setSyncInterval(Integer.parseInt(values[frequency.getSelectedIndex()]));
        if (account.hostAuthRecv != null && account.hostAuthRecv.isExchange()) {
            // The window position is saved as the lookback, mirroring how onCreateView read it;
            // other accounts keep their lookback.
            account.setSyncLookback(window.getSelectedIndex());
        }
    }

    public boolean isNotifyChecked() {
        return notify.isChecked();
    }

    public boolean isSyncTasksChecked() {
        return optionsEx.getSyncTasksValue();
    }
}
