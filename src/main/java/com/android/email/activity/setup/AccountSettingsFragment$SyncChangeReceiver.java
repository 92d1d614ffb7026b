/*
 * Reacts to sync connection status broadcasts by refreshing the fragment's master sync state and
 * sync summaries, then shows the global sync prompt in the data usage category only while master
 * sync is off. Other actions are only logged, and a null intent is ignored.
 */
package com.android.email.activity.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.android.baseutils.LogUtils;

public class AccountSettingsFragment$SyncChangeReceiver extends BroadcastReceiver {
    final AccountSettingsFragment fragment;

    public AccountSettingsFragment$SyncChangeReceiver(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            LogUtils.i("AccountSettingsFragment", "SyncChangeReceiver->onReceive->action is " + LogUtils.getActionFromIntent(intent));
            if ("com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(intent.getAction())) {
                boolean syncActive;
                this.fragment.refreshMasterSyncState();
                this.fragment.updateSyncSummaries();
                // The category may be absent from the current screen; the prompt is then left
                // alone, but the state and summaries were already refreshed.
                PreferenceCategory dataUseCategory = (PreferenceCategory) this.fragment.findPreference("data_usage");
                if (dataUseCategory == null) {
                    return;
                }
                // Called before globalSyncPromptPreference is read below.
                this.fragment.ensureGlobalSyncPrompt();
                if (this.fragment.masterSyncEnabled) {
                    syncActive = true;
                } else {
                    syncActive = false;
                }
                Preference globalSyncPref = this.fragment.globalSyncPromptPreference;
                // Example: turning master sync off gives syncActive false, so the prompt is added;
                // turning it back on removes the prompt again.
                if (syncActive) {
                    dataUseCategory.removePreference(globalSyncPref);
                } else {
                    dataUseCategory.addPreference(globalSyncPref);
                }
            }
        }
    }
}
