/*
 * Reads the automatic sync flag of each authority for the fragment's account in the background,
 * and applies the flags to the sync checkboxes on the main thread. doInBackground returns five
 * flags in the fixed order email, contacts, calendar, tasks, notes, and onPostExecute reads them
 * back by index. IMAP or POP3 accounts fill only the email slot, EAS accounts fill all five, and
 * any other protocol yields five false values.
 */
package com.android.email.activity.setup;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class AccountSettingsFragment$UpdateSyncCheckboxTask extends AsyncTask<Void, Void, List<Boolean>> {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$UpdateSyncCheckboxTask(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<Boolean> doInBackground(Void... params) {
        List<Boolean> resultList;
        // Each flag starts false, so an authority that is not syncable reports an unchecked box.
        boolean emailCheckboxValue = false;
        boolean calendarCheckboxValue = false;
        boolean tasksCheckboxValue = false;
        boolean contactsCheckboxValue = false;
        boolean notesCheckboxValue = false;
        if (this.fragment.isImapOrPop3Account()) {
            // IMAP and POP3 use the email account type from resources, while the EAS branch uses a
            // different type string, so the looked-up system account matches the protocol.
            Account accountToUpdate = new Account(this.fragment.account.emailAddress, this.fragment.context.getString(R.string.account_manager_type_email));
            // getIsSyncable gives a positive value for syncable, 0 for not syncable and a negative
            // value for unknown; only exactly 1 lets the auto-sync flag be read.
            if (ContentResolver.getIsSyncable(accountToUpdate, "com.android.email.provider") == 1) {
                emailCheckboxValue = ContentResolver.getSyncAutomatically(accountToUpdate, "com.android.email.provider");
            }
            // Only index 0 carries data here; the other four entries only keep the list at five.
            resultList = new ArrayList<>(Arrays.asList(new Boolean[]{Boolean.valueOf(emailCheckboxValue), Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false)}));
        } else if (this.fragment.isCurrentAccountEas()) {
            Account accountToUpdate2 = new Account(this.fragment.account.emailAddress, this.fragment.context.getString(R.string.account_manager_type_exchange));
            if (ContentResolver.getIsSyncable(accountToUpdate2, "com.android.email.provider") == 1) {
                emailCheckboxValue = ContentResolver.getSyncAutomatically(accountToUpdate2, "com.android.email.provider");
            }
            if (ContentResolver.getIsSyncable(accountToUpdate2, "com.android.contacts") == 1) {
                contactsCheckboxValue = ContentResolver.getSyncAutomatically(accountToUpdate2, "com.android.contacts");
            }
            if (ContentResolver.getIsSyncable(accountToUpdate2, "com.android.calendar") == 1) {
                calendarCheckboxValue = ContentResolver.getSyncAutomatically(accountToUpdate2, "com.android.calendar");
            }
            if (ContentResolver.getIsSyncable(accountToUpdate2, "com.hihonor.provider.calendar.exchange.task") == 1) {
                tasksCheckboxValue = ContentResolver.getSyncAutomatically(accountToUpdate2, "com.hihonor.provider.calendar.exchange.task");
            }
            if (ContentResolver.getIsSyncable(accountToUpdate2, "com.hihonor.provider.notepad.exchange.note") == 1) {
                notesCheckboxValue = ContentResolver.getSyncAutomatically(accountToUpdate2, "com.hihonor.provider.notepad.exchange.note");
            }
            // The order must match the indexes used in onPostExecute: 1 contacts, 2 calendar, 3
            // tasks, 4 notes.
            resultList = new ArrayList<>(Arrays.asList(new Boolean[]{Boolean.valueOf(emailCheckboxValue), Boolean.valueOf(contactsCheckboxValue), Boolean.valueOf(calendarCheckboxValue), Boolean.valueOf(tasksCheckboxValue), Boolean.valueOf(notesCheckboxValue)}));
        } else {
            LogUtils.d("AccountSettingsFragment", "UpdateSyncCheckboxTask->doInBackground->protocol is unknown.");
            resultList = new ArrayList<>(Arrays.asList(new Boolean[]{Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false)}));
        }
        return resultList;
    }

    @Override
    protected void onPostExecute(List<Boolean> result) {
        if (result != null) {
            if (!isCancelled()) {
                // The protocol is checked again on the main thread; an account of any other
                // protocol gets no checkbox set.
                if (this.fragment.isImapOrPop3Account()) {
                    this.fragment.setSyncCheckbox("account_sync_email", ((Boolean) result.get(0)).booleanValue());
                } else if (this.fragment.isCurrentAccountEas()) {
                    // Example: for an EAS account whose calendar authority reports getIsSyncable
                    // 0, index 2 stays false, so the calendar box is unchecked even if its
                    // auto-sync flag was on.
                    this.fragment.setSyncCheckbox("account_sync_email", ((Boolean) result.get(0)).booleanValue());
                    this.fragment.setSyncCheckbox("account_sync_contacts", ((Boolean) result.get(1)).booleanValue());
                    this.fragment.setSyncCheckbox("account_sync_calendar", ((Boolean) result.get(2)).booleanValue());
                    this.fragment.setSyncCheckbox("account_sync_tasks", ((Boolean) result.get(3)).booleanValue());
                    this.fragment.setSyncCheckbox("account_sync_notes", ((Boolean) result.get(4)).booleanValue());
                }
            }
        }
    }
}
