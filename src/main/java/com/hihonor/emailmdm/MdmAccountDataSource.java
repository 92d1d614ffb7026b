/*
 * Stores MDM-pushed login records in the private SharedPreferences file "MdmAccounts", one
 * serialized LoginRecord per key, the key being the record's getKeyCode. cacheAccount is the write
 * path for pushed records. A new key is stored directly, while an existing key is merged according
 * to the stored login status. Readers deserialize every stored value on each call; getRecordMap
 * re-keys them in a TreeMap, so list order follows key codes. Writes share one editor with apply,
 * and changes the list should show call onAccountListChanged.
 */
package com.hihonor.emailmdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class for mdm account data resource
 */
public class MdmAccountDataSource {

    private static final String TAG = "HnEmailMDM->MdmAccountDataSource->";

    /**
     * Called directly by the notifying paths, so it must be non-null whenever a write asks to
     * notify.
     */
    private MdmAccountDataSource$Callback callback;

    private Context context;

    private SharedPreferences preferences;

    /**
     * Created once and reused; each write ends in apply, which commits asynchronously.
     */
    private SharedPreferences.Editor editor;

    public MdmAccountDataSource(Context context,
            MdmAccountDataSource$Callback callback) {
        this.context = context;
        preferences = context.getSharedPreferences("MdmAccounts",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        this.callback = callback;
        // The editor must exist before this call, since the reset writes through it; afterwards no
        // stored record is in status 2 or 7, and no notification is sent.
        resetLoginStatusQuietly();
    }

    /**
     * Returns true only when a stored record exists and differs from the new one by equals, which
     * ignores status. A null new or old record, or an equal one, leaves nothing to merge.
     */
    private boolean checkLoginRecordValid(LoginRecord newRecord,
            LoginRecord oldRecored) {
        if (newRecord == null) {
            return false;
        }
        LogUtils.i(TAG, "checkLoginRecordValid");
        if (oldRecored == null) {
            LogUtils.i(TAG, "checkLoginRecordValid->there's no exist record!");
            return false;
        }

        if (oldRecored.equals(newRecord)) {
            LogUtils.i(TAG, "checkLoginRecordValid->same account");
            return false;
        }

        LogUtils.d(TAG, "old record: " + oldRecored.toString());
        return true;
    }

    private LoginRecord loadRecord(String key) {
        String value = preferences.getString(key, "");
        return LoginRecord.deserialize(value, context);
    }

    /**
     * Rebuilds every stored record and keys it again by getKeyCode. The TreeMap sorts by that
     * string, which gives getAccountList and getFirstUnLoginAccount their order. Each value is
     * cast to String because updateAccount writes only strings.
     */
    private Map<String, LoginRecord> getRecordMap() {
        Map<String, LoginRecord> recordMap = new TreeMap<>();
        Map<String, ?> allMap = preferences.getAll();
        if (allMap != null) {
            Set<? extends Map.Entry<String, ?>> entrySet = allMap.entrySet();
            for (Map.Entry<String, ?> entry : entrySet) {
                String value = (String) entry.getValue();
                LoginRecord loginRecordTemp = LoginRecord.deserialize(value,
                        context);
                recordMap.put(loginRecordTemp.getKeyCode(), loginRecordTemp);
            }
        }
        return recordMap;
    }

    /**
     * True when a value is already stored under the record's key code; a null record gives false.
     */
    private boolean hasRecordKey(LoginRecord newRecord) {
        boolean hasRecord = false;
        if (newRecord != null) {
            String key = newRecord.getKeyCode();
            LogUtils.d(TAG, "cacheAccount->newKey: "
                    + HnUtils.maskEmailAddress(key));
            hasRecord = preferences.contains(key);
        }
        return hasRecord;
    }

    /**
     * Merges a pushed record into the stored one under the same key; nothing is written when the
     * two are equal. Stored status 1 saves the new record and notifies. Statuses 2 and 4 to 6 with
     * the same login keep the stored status and save quietly. Status 3 with the same login saves
     * quietly and applies name, signature and default changes to the Account. Status 7 resets the
     * new record to 1. Other cases save with notification under the new record's status; an
     * unknown stored status writes nothing.
     */
    private void processRepeatAccount(LoginRecord newRecord) {
        LoginRecord oldRecored = loadRecord(newRecord.getKeyCode());
        if (!checkLoginRecordValid(newRecord, oldRecored)) {
            return;
        }

        LogUtils.d(TAG, "GET_STATUS");
        switch (oldRecored.getStatus()) {
            case 1: // Waiting to sign in
                break;
            case 2: // Sign in
                if (newRecord.isSameLogin(oldRecored)) {
                    LogUtils.d(TAG, "LOGINING->hasSameLogin");
                    newRecord.setStatus(oldRecored.getStatus());
                    updateAccount(newRecord, false);
                    return;
                } else {
                    LogUtils.i(TAG, "LOGINING->!hasSameLogin");
                }
                break;
            case 3: // Login Successful
                if (newRecord.isSameLogin(oldRecored)) {
                    // Login with the same
                    // Access information is equivalent to updating
                    updateAccount(newRecord, false);
                    // The stored record is compared with the new one, so name and signature changes
                    // are applied along with the default flag and, for EAS, the sync parameters.
                    oldRecored.updateFromRecord(newRecord, context);
                    return;
                }
                break;
            case 4: // Login
                    // failure
            case 5:
            case 6:
                if (newRecord.isSameLogin(oldRecored)) {
                    LogUtils.i(TAG, "LOGIN_FAILURE->hasSameLogin");
                    newRecord.setStatus(oldRecored.getStatus());
                    updateAccount(newRecord, false);
                    return;
                } else {
                    LogUtils.i(TAG, "LOGIN_FAILURE->!hasSameLogin");
                }
                break;
            case 7:
                // Status 7 becomes 1 (waiting), the same reset resetLoginStatus performs.
                newRecord.setStatus(1);
                break;
            default:
                LogUtils.i(TAG, "processRepeatAccount->login status exception!");
                return;
        }
        updateAccount(newRecord, true);
    }

    /**
     * cacheAccount
     * @param newRecord record
     */
    public void cacheAccount(LoginRecord newRecord) {
        // An unseen key is stored and the list notified; an existing key goes through
        // processRepeatAccount, which may keep the stored status or skip the write.
        if (newRecord == null) {
            LogUtils.i(TAG, "LoginRecord is null, return!");
            return;
        }

        LogUtils.i(TAG, "cacheAccount->new record: " + newRecord.toString());
        if (hasRecordKey(newRecord)) {
            LogUtils.i(TAG, "contains key.");
            processRepeatAccount(newRecord);
        } else {
            LogUtils.i(TAG, "not contains key.");
            updateAccount(newRecord, true);
        }
    }

    /**
     * Removes every stored record without notifying the callback.
     */
    public void clearAll() {
        editor.clear().apply();
    }

    /**
     * getAccountList
     * @return ArrayList
     */
    public ArrayList<LoginRecord> getAccountList() {
        // Returns a new list in key-code order; changing a record in it touches storage only after
        // updateAccount.
        LogUtils.d(TAG, "getAccountList start.");
        ArrayList<LoginRecord> recordList = new ArrayList<>();
        Map<String, LoginRecord> recordMap = getRecordMap();
        Set<Map.Entry<String, LoginRecord>> entrySet = recordMap.entrySet();
        for (Map.Entry<String, LoginRecord> entry : entrySet) {
            LoginRecord loginRecordTemp = entry.getValue();
            recordList.add(loginRecordTemp);
            LogUtils.d(TAG,
                            "getAccountList->record: " + loginRecordTemp.toString());
        }
        return recordList;
    }

    /**
     * getFirstUnLoginAccount
     * @return loginRecordTemp
     */
    public LoginRecord getFirstUnLoginAccount() {
        // Returns the first record in key-code order with status 1, or null when none is waiting.
        Map<String, LoginRecord> recordMap = getRecordMap();
        Set<Map.Entry<String, LoginRecord>> entrySet = recordMap.entrySet();
        for (Map.Entry<String, LoginRecord> entry : entrySet) {
            LoginRecord loginRecordTemp = entry.getValue();
            if (loginRecordTemp != null && loginRecordTemp
                    .getStatus() == 1) {
                LogUtils.i(TAG,
                                "getFirstUnLoginAccount->record: "
                                        + loginRecordTemp.toString());
                return loginRecordTemp;
            }
        }

        return null;
    }

    /**
     * Counts stored records with status 1, deserializing every value.
     */
    public int countUnLoginAccounts() {
        int count = 0;

        Map<String, ?> allMap = preferences.getAll();
        Set<? extends Map.Entry<String, ?>> entrySet = allMap.entrySet(); // get all
                                                                     // mdm
                                                                     // accounts
        for (Map.Entry<String, ?> entry : entrySet) {
            String value = (String) entry.getValue();
            LoginRecord record = LoginRecord.deserialize(value, context);
            LogUtils.i(TAG, "resetLoginStatus: " + record);
            if (record.getStatus() == 1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Stops at the first stored record in status 2.
     */
    public boolean hasAccountLogining() {
        LogUtils.d(TAG, "hasAccountLogining start.");
        boolean ret = false;
        Map<String, ?> allMap = preferences.getAll();
        if (allMap != null) {
            Set<? extends Map.Entry<String, ?>> entrySet = allMap.entrySet();
            for (Map.Entry<String, ?> entry : entrySet) {
                String value = (String) entry.getValue();
                LoginRecord loginRecordTemp = LoginRecord.deserialize(value,
                        context);
                if (loginRecordTemp.isLogining()) {
                    LogUtils.i(TAG,
                                    "find repeat account, return true.record: "
                                            + loginRecordTemp.toString());
                    return true;
                }
            }
        }

        return ret;
    }

    /**
     * True when every stored record has status 3; an empty store also returns true.
     */
    public boolean isAllSuccess() {
        Map<String, ?> allMap = preferences.getAll();
        if (allMap != null) {
            Set<? extends Map.Entry<String, ?>> entrySet = allMap.entrySet();
            for (Map.Entry<String, ?> entry : entrySet) {
                String value = (String) entry.getValue();
                LoginRecord loginRecordTemp = LoginRecord.deserialize(value,
                        context);
                if (loginRecordTemp
                        .getStatus() != 3) {
                    LogUtils.i(TAG,
                            "isAllSuccess->There are accounts unlogined.");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * removeAccountsByMdmClient
     * @param context Context
     * @param mdmClient mdmClient
     */
    public void removeAccountsByMdmClient(Context context, String mdmClient) {
        LogUtils.d(TAG,
                        "removeAccountsByMdmClient->mdmClient: " + mdmClient);
        // A null context or empty client name does nothing. The passed context, not the stored
        // one, is used to deserialize.
        if (context == null || TextUtils.isEmpty(mdmClient)) {
            LogUtils.w(TAG,
                    "removeAccountsByMdmClient->mdmClient is null!");
            return;
        }

        Map<String, ?> allMap = preferences.getAll(); // get all mdm accounts
        if (allMap == null) {
            LogUtils.w(TAG,
                            "removeAccountsByMdmClient->preferences is null, return!");
            return;
        }
        Set<? extends Map.Entry<String, ?>> entrySet = allMap.entrySet();
        ArrayList<LoginRecord> removeRecordList = new ArrayList<>();
        for (Map.Entry<String, ?> entry : entrySet) {
            String value = (String) entry.getValue();
            LoginRecord recordTemp = LoginRecord.deserialize(value, context);
            if (mdmClient.equals(recordTemp.getMdmClientName())) {
                LogUtils.i(TAG,
                        "removeAccountsByMdmClient record.getMdmClientName matches mdmClient: "
                                + recordTemp.toString());
                removeRecordList.add(recordTemp);
            }
        }

        // Matching records are collected first and removed afterwards under their recomputed key
        // codes, so the getAll map is never changed while iterated. The callback fires once, and
        // only if at least one record was removed.
        int removeRecordListSize = removeRecordList.size();
        for (int i = 0; i < removeRecordListSize; i++) {
            LoginRecord record = removeRecordList.get(i);
            editor.remove(record.getKeyCode()).apply();
        }

        if (!removeRecordList.isEmpty()) {
            LogUtils.i(TAG,
                            "removeAccountsByMdmClient->notify listview change.");
            callback.onAccountListChanged();
        }
    }

    public final void resetLoginStatusQuietly() {
        resetLoginStatus(false);
    }

    /**
     * Turns every record in status 2 or 7 back into 1 and writes it. With isNotify each changed
     * record triggers its own callback. The constructor calls the quiet variant, so a new data
     * source never starts with records in those states.
     */
    public final void resetLoginStatus(boolean isNotify) {
        Map<String, ?> allMap = preferences.getAll();
        if (allMap != null) {
            Set<? extends Map.Entry<String, ?>> entrySet = allMap.entrySet();
            for (Map.Entry<String, ?> entry : entrySet) {
                String value = (String) entry.getValue();
                LoginRecord recordTemp = LoginRecord.deserialize(value, context);
                LogUtils.d(TAG,
                        "resetLoginStatus: " + recordTemp);
                if (recordTemp.getStatus() == 2
                        || recordTemp.getStatus() == 7) {
                    recordTemp.setStatus(1);
                    updateAccount(recordTemp, isNotify);
                }
            }
        }
    }

    /**
     * Stores the serialized record under its key code, replacing any value already there; apply
     * writes asynchronously. The callback runs only when isNotifyDataChanged is true.
     */
    public void updateAccount(LoginRecord record, boolean isNotifyDataChanged) {
        if (record == null) {
            LogUtils.w(TAG, "updateAccount->record is null!");
            return;
        }

        LogUtils.d(TAG, "updateAccount.");
        editor.putString(record.getKeyCode(), record.serialize(context));
        editor.apply();

        if (isNotifyDataChanged) {
            LogUtils.i(TAG,
                    "updateAccount->notify Adapter change.");
            callback.onAccountListChanged();
        }
    }

    /**
     * Saves and notifies only if the address, EAS user or host differs from the record's current
     * value. A new address changes the key code, so updateAccount writes under the new key. For a
     * non-EAS record getEasUser is null, so any non-null user counts as a change, although
     * setEasUser ignores it.
     */
    public void updateAccountParams(LoginRecord record, String accountName,
            String user, String host) {
        if (record == null) {
            return;
        }

        boolean isChanged = false;
        if (!TextUtils.equals(accountName, record.getAccountName())) {
            record.setAccountName(accountName);
            isChanged = true;
        }
        if (!TextUtils.equals(user, record.getEasUser())) {
            record.setEasUser(user);
            isChanged = true;
        }
        if (!TextUtils.equals(host, record.getServerHost())) {
            record.setLoginAccount(host);
            isChanged = true;
        }

        if (isChanged) {
            updateAccount(record, true);
        }
    }

    /**
     * Writes and notifies only when the status really changes; a null record or an unchanged
     * status only logs.
     */
    public void updateAccountStatus(LoginRecord record, int status) {
        if (record != null && status != record.getStatus()) {
            record.setStatus(status);
            updateAccount(record, true);
        } else {
            LogUtils.w(TAG,
                            "updateAccountStatus->status is the same as old, return!");
        }
    }
}
