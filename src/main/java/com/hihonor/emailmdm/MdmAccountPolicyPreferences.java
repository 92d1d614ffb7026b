/*
 * Stores MDM policy flags for each mail account in its own private SharedPreferences file, named
 * from hashes of the lowercased address and the protocol. A static map caches one instance per
 * file name. init fills the map from files already on disk, getInstance adds entries on demand,
 * and clearAccount and deleteRedundantFiles empty the files, delete them and drop their entries.
 * The static queries scan only cached instances, never the disk. Whenever the screen-capture
 * answer may change, the combined result is pushed to MdmPolicyManager: capture is allowed only if
 * no cached account forbids it.
 */
package com.hihonor.emailmdm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.google.common.collect.Maps;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Instances are created only through the static methods. Each one wraps a single preferences file
 * and one shared editor.
 */
public class MdmAccountPolicyPreferences {
    // Cached instances keyed by preferences file name.
    private static Map<String, MdmAccountPolicyPreferences> sInstances = Maps.newHashMap();

    private SharedPreferences prefs;

    /**
     * A single editor is reused for every write. Setters use apply, which updates memory at once
     * and writes to disk in the background.
     */
    private SharedPreferences.Editor editor;

    private MdmAccountPolicyPreferences(Context context, String sharedPrefsName) {
        prefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    private void saveString(String key, String value) {
        editor.putString(key, value).apply();
    }

    private static String buildSharedPrefsName(String emailAddress, String protocol) {
        if (TextUtils.isEmpty(emailAddress) || TextUtils.isEmpty(protocol)) {
            LogUtils.w("HnEmailMDM->MdmAccountPolicyPreferences->",
                    "buildSharedPrefsName->emailAddress or protocol is null.");
            return "";
        }
        int emailHashCode = emailAddress.toLowerCase(Locale.ENGLISH).hashCode();
        int protocolHashCode = protocol.hashCode();
        return "MDM_Account_" + emailHashCode + "_" + protocolHashCode;
    }

    /**
     * commit is synchronous, so the file on disk is already empty before any later delete is
     * attempted.
     */
    private void clearPreferences() {
        editor.clear().commit();
    }

    /**
     * This clears only accounts flagged as added by MDM. It holds the class lock for the whole
     * call, including the one-second sleep, so getInstance and other synchronized statics wait.
     */
    public static synchronized void clearAccount(String emailAddress, String protocol) {
        String sharedPrefsName = buildSharedPrefsName(emailAddress, protocol);
        // With no usable file name there is nothing to clear, but the screen-capture state is
        // still refreshed.
        if (sInstances == null || TextUtils.isEmpty(sharedPrefsName)) {
            MdmPolicyManager.getInstance().setAllowScreenCapture(isScreenCaptureAllowed());
            return;
        }
        MdmAccountPolicyPreferences instance = new MdmAccountPolicyPreferences(
                HnUtils.getAppContext(), sharedPrefsName);
        if (instance.isAccountAddedByMdm()) {
            LogUtils.i("HnEmailMDM->MdmAccountPolicyPreferences->", "clear isAccountAddedByMdm true.");

            // Keep the value saved under this account's key while it is still logging in.
            String key = null;
            String savedPassword = null;
            boolean isAccountLogining = MdmUtils.isAccountLoggingInByMdm(emailAddress, protocol);
            LogUtils.i("HnEmailMDM->MdmAccountPolicyPreferences->", "clear isAccountLogining ="
                    + isAccountLogining);
            if (isAccountLogining) {
                key = new StringBuffer(emailAddress).append(protocol).toString();
                savedPassword = instance.getStringValue(key);
            }
            // Forwarding set by MDM keeps three values across the clear: the client, the forward
            // flag and the forwarding permission. The instance stays cached and its file is kept.
            if (instance.isEmailForwardByMdm()) {
                LogUtils.i("HnEmailMDM->MdmAccountPolicyPreferences->", "clear isEmailForwardByMdm true.");
                String mdmClientInfo = instance.getAddAccountMdmClient();
                boolean allowedEmailForward = instance.isEmailForwardingAllowed();
                instance.clearPreferences();
                instance.setAddAccountMdmClient(mdmClientInfo);
                instance.setEmailForwardByMdm(true);
                instance.setAllowEmailForwarding(allowedEmailForward);
            } else {
                // The entry leaves the cache before clearing, so the static scans stop counting
                // this account.
                sInstances.remove(sharedPrefsName);
                instance.clearPreferences();
                try {
                    // The one-second wait falls between emptying the file and deleting it.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtils.w("HnEmailMDM->MdmAccountPolicyPreferences->", "clear e: " + e.getMessage());
                }
                LogUtils.d("HnEmailMDM->MdmAccountPolicyPreferences->", "clear-->sInstances.remove: "
                        + HnUtils.maskEmailAddress(sharedPrefsName) + " sInstances.size() = " + sInstances.size());

                // The file is left in place while logging in, so the value restored below lands in
                // an existing file.
                deletePrefsFile(isAccountLogining, sharedPrefsName);
            }

            // Restore the value kept above.
            if (isAccountLogining) {
                // An empty saved value is written back as an empty string.
                instance.saveString(key, savedPassword);
            }
        }

        // The combined answer is recomputed after removal, since this account may have been the
        // one forbidding capture.
        MdmPolicyManager.getInstance().setAllowScreenCapture(isScreenCaptureAllowed());
    }

    private static void initInstances(String[] fileNames) {
        if (fileNames == null) {
            return;
        }
        for (String fileName : fileNames) {
            // Any name that starts with the prefix and contains ".xml" anywhere is accepted. The
            // suffix is cut at its last occurrence, so "MDM_Account_1_2.xml" becomes
            // "MDM_Account_1_2".
            if (fileName.startsWith("MDM_Account") && fileName.lastIndexOf(".xml") != -1) {
                String prefsName = fileName.substring(0, fileName.lastIndexOf(".xml"));

                MdmAccountPolicyPreferences instance = new MdmAccountPolicyPreferences(
                        HnUtils.getAppContext(), prefsName);
                sInstances.put(prefsName, instance);
            }
        }
        LogUtils.d("HnEmailMDM->MdmAccountPolicyPreferences->", "static-->sInstances.size() = " + sInstances.size());
    }

    // Remove the preferences files of accounts added by the given mdm client.
    public static void deleteRedundantFiles(Context context, String addAccountMdmClient) {
        if (context == null || TextUtils.isEmpty(addAccountMdmClient)) {
            LogUtils.i("HnEmailMDM->MdmAccountPolicyPreferences->",
                    "deleteRedundantFiles: context or mdmClientName is null!");
            return;
        }

        ArrayList<String> prefsFiles = new ArrayList<>();
        // This is the app's shared_prefs directory, found as the sibling of the files directory.
        File dir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
        if (dir.isDirectory()) {
            String[] fileNames = dir.list();
            collectPrefsFiles(fileNames, prefsFiles);
        }

        ArrayList<String> redundantFileNames = new ArrayList<>();
        int prefsFilesSize = prefsFiles.size();
        for (int i = 0; i < prefsFilesSize; i++) {
            String prefsName = prefsFiles.get(i);
            // Every ".xml" in the name is removed here, whereas initInstances cuts only at the
            // last occurrence.
            String prefsNameWithoutXml = prefsName.replace(".xml", "");
            MdmAccountPolicyPreferences instance = new MdmAccountPolicyPreferences(
                    context, prefsNameWithoutXml);
            // Each file on disk is opened and checked, not only cached ones. Matching files are
            // emptied now and deleted after the wait.
            if (addAccountMdmClient.equals(instance.getAddAccountMdmClient())) {
                instance.clearPreferences();
                redundantFileNames.add(prefsName);
            }
        }
        prefsFiles.clear();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LogUtils.w("HnEmailMDM->MdmAccountPolicyPreferences->", "deleteRedundantFiles e: " + e.getMessage());
        }
        int fileNameListSize = redundantFileNames.size();
        for (int j = 0; j < fileNameListSize; j++) {
            String redundantFileName = redundantFileNames.get(j);
            File file = new File(context.getFilesDir().getParent() + "/shared_prefs/" + redundantFileName);
            if (file.isFile()) {
                boolean result = file.delete();
                LogUtils.i("HnEmailMDM->MdmAccountPolicyPreferences->", "deleteRedundantFiles file result: " + result);
            }
            // Only the map update takes the class lock, so file deletion does not block
            // synchronized statics.
            synchronized (MdmAccountPolicyPreferences.class) {
                sInstances.remove(redundantFileName.replace(".xml", ""));
                LogUtils.d("HnEmailMDM->MdmAccountPolicyPreferences->", "deleteRedundantFiles sInstances.size: " + sInstances.size());
            }
        }
        MdmPolicyManager.getInstance().setAllowScreenCapture(isScreenCaptureAllowed());
    }

    /**
     * Address and protocol pairs that build the same name share one instance. A lookup for an
     * account with no stored policy still adds an entry, and hasMdmAccount then counts it.
     */
    public static synchronized MdmAccountPolicyPreferences getInstance(Context context,
            String emailAddress, String protocol) {
        String sharedPrefsName = buildSharedPrefsName(emailAddress, protocol);
        MdmAccountPolicyPreferences instance = sInstances.get(sharedPrefsName);
        if (instance == null) {
            instance = new MdmAccountPolicyPreferences(context, sharedPrefsName);
            sInstances.put(sharedPrefsName, instance);
            LogUtils.d("HnEmailMDM->MdmAccountPolicyPreferences->", "get-->sInstances.put: " + HnUtils.maskEmailAddress(sharedPrefsName)
                    + " sInstances.size() = " + sInstances.size());
        }
        return instance;
    }

    /**
     * Only cached instances are scanned. An instance whose id was never set contributes -1.
     */
    public static ArrayList<Long> getAccountIdsByMdmClient(String addAccountMdmClient) {
        ArrayList<Long> accountIdList = new ArrayList<>();
        if (TextUtils.isEmpty(addAccountMdmClient)) {
            LogUtils.w("HnEmailMDM->MdmAccountPolicyPreferences->",
                    "getAccountAddedBySpecailMdmClient-->mdmClientName is null!");
            return accountIdList;
        }
        for (MdmAccountPolicyPreferences instance : sInstances.values()) {
            if (addAccountMdmClient.equals(instance.getAddAccountMdmClient())) {
                accountIdList.add(instance.getAccountId());
            }
        }
        LogUtils.i("HnEmailMDM->MdmAccountPolicyPreferences->",
                "getAccountIdBySpecailMdmClient-->accountIds: " + accountIdList.toString());
        return accountIdList;
    }

    private static void collectPrefsFiles(String[] fileNames, ArrayList<String> prefsFiles) {
        if (fileNames == null) {
            return;
        }
        for (String fileName : fileNames) {
            if (fileName.startsWith("MDM_Account") && fileName.lastIndexOf(".xml") != -1) {
                prefsFiles.add(fileName);
            }
        }
    }

    /**
     * An unset key reads as an empty string.
     */
    private String getStringValue(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Forwarding defaults to allowed, so only an explicit false from some cached account returns
     * true.
     */
    public static boolean hasForwardingRestricted() {
        for (MdmAccountPolicyPreferences instance : sInstances.values()) {
            if (!instance.isEmailForwardingAllowed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This counts every cached instance, whether or not its ACCOUNT_ADDED_BY_MDM flag is set.
     */
    public static boolean hasMdmAccount() {
        boolean hasMdmAccount = !sInstances.isEmpty();
        LogUtils.i("HnEmailMDM->MdmAccountPolicyPreferences->", "hasMdmAccount: " + hasMdmAccount);
        return hasMdmAccount;
    }

    /**
     * This must run before the static scans reflect accounts stored in earlier runs, since the
     * cache starts empty.
     */
    public static void init(Context context) {
        if (context == null) {
            LogUtils.w("HnEmailMDM->MdmAccountPolicyPreferences->", "init->context is null,return!");
            return;
        }
        File dir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
        if (dir.isDirectory()) {
            String[] fileNames = dir.list();
            initInstances(fileNames);
        }
    }

    /**
     * An unset flag counts as allowed. One explicit false forbids capture, and an empty cache
     * allows it.
     */
    private static boolean isScreenCaptureAllowed() {
        for (MdmAccountPolicyPreferences instance :
            sInstances.values()) {
            if (!instance.prefs.getBoolean(PreferenceKeys.ALLOW_SCREEN_CAPTURE, true)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each cached instance is probed under the new record's key. The first stored value that fails
     * to deserialize ends the search with false, and the remaining instances are not checked.
     */
    public static boolean isSameAccountLogin(Context context, LoginRecord newRecord) {
        if (newRecord == null) {
            LogUtils.w("HnEmailMDM->MdmAccountPolicyPreferences->", "isSameAccountLogin->newRecord is null!");
            return false;
        }

        for (MdmAccountPolicyPreferences instance : sInstances.values()) {
            String key = newRecord.getKeyCode();
            String json = instance.prefs.getString(key, "");
            if (!TextUtils.isEmpty(json)) {
                LoginRecord record = LoginRecord.deserialize(json, context);
                if (record == null) {
                    LogUtils.w("HnEmailMDM->MdmAccountPolicyPreferences->",
                            "isSameAccountLogin->there's no exist record!");
                    return false;
                }
                // A match needs both the MDM-added flag and a record equal to the new one.
                if (instance.isAccountAddedByMdm() && record.equals(newRecord)) {
                    LogUtils.i("HnEmailMDM->MdmAccountPolicyPreferences->", "isSameAccountLogin-> same account");
                    return true;
                }
            }
        }
        return false;
    }

    public void setAccountAddedByMdm(boolean isAccountAddedByMdm) {
        editor.putBoolean(PreferenceKeys.ACCOUNT_ADDED_BY_MDM, isAccountAddedByMdm).apply();
    }

    public void setAccountId(long accountId) {
        editor.putLong(PreferenceKeys.KEY_ACCOUNT_ID, accountId).apply();
    }

    public synchronized void setAddAccountMdmClient(String mdmClient) {
        editor.putString(PreferenceKeys.ADD_ACCOUNT_MDM_CLIENT, mdmClient).apply();
    }

    public void setAllowEmailForwarding(boolean isAllowEmailForwarding) {
        editor.putBoolean(PreferenceKeys.ALLOW_EMAIL_FORWARDING, isAllowEmailForwarding).apply();
    }

    public void setAllowHtmlDisplay(boolean isAllowHtmlDisplay) {
        editor.putBoolean(PreferenceKeys.ALLOW_HTML_DISPLAY, isAllowHtmlDisplay).apply();
    }

    /**
     * Changing one account's flag can change the combined answer, so it is pushed at once.
     */
    public void setAllowScreenCapture(boolean isAllowScreenCapture) {
        editor.putBoolean(PreferenceKeys.ALLOW_SCREEN_CAPTURE, isAllowScreenCapture).apply();
        MdmPolicyManager.getInstance().setAllowScreenCapture(isScreenCaptureAllowed());
    }


    public void setEmailCalendarSync(int isEmailCalendarSync) {
        editor.putInt(PreferenceKeys.EMAIL_CALENDAR_SYNC, isEmailCalendarSync).apply();
    }

    public void setEmailContactsSync(int isEmailContactsSync) {
        editor.putInt(PreferenceKeys.EMAIL_CONTACTS_SYNC, isEmailContactsSync).apply();
    }

    public void setEmailForwardByMdm(boolean isEmailForwardByMdm) {
        editor.putBoolean(PreferenceKeys.EMAIL_FORWARD_BY_MDM, isEmailForwardByMdm).apply();
    }

    /**
     * The type is appended to the prefix, so type 1 is stored under "force_certificate_alias_1".
     * isForceSmime and getForceCertificateAlias use the same scheme.
     */
    public void setForceCertificateAlias(String alias, int type) {
        editor.putString(PreferenceKeys.SHARED_CERT_KEY_PREFIX + type, alias).apply();
    }

    public void setForceSmime(boolean forceSmime, int type) {
        editor.putBoolean(PreferenceKeys.SHARED_SMIME_KEY_PREFIX + type, forceSmime).apply();
    }

    public long getAccountId() {
        // This returns -1 when no id has been stored.
        long accountId = prefs.getLong(PreferenceKeys.KEY_ACCOUNT_ID, -1);
        return accountId;
    }

    public synchronized String getAddAccountMdmClient() {
        return prefs.getString(PreferenceKeys.ADD_ACCOUNT_MDM_CLIENT, "");
    }

    public int getEmailCalendarSync() {
        // Calendar and contacts sync both read as 1 until a value is set.
        return prefs.getInt(PreferenceKeys.EMAIL_CALENDAR_SYNC, 1);
    }

    public int getEmailContactsSync() {
        return prefs.getInt(PreferenceKeys.EMAIL_CONTACTS_SYNC, 1);
    }

    public String getForceCertificateAlias(int type) {
        return prefs.getString(PreferenceKeys.SHARED_CERT_KEY_PREFIX + type, "");
    }

    public boolean isAccountAddedByMdm() {
        return prefs.getBoolean(PreferenceKeys.ACCOUNT_ADDED_BY_MDM, false);
    }

    public boolean isEmailForwardingAllowed() {
        return prefs.getBoolean(PreferenceKeys.ALLOW_EMAIL_FORWARDING, true);
    }

    public boolean isHtmlDisplayAllowed() {
        return prefs.getBoolean(PreferenceKeys.ALLOW_HTML_DISPLAY, true);
    }

    public boolean isEmailForwardByMdm() {
        return prefs.getBoolean(PreferenceKeys.EMAIL_FORWARD_BY_MDM, false);
    }

    public boolean isForceSmime(int type) {
        return prefs.getBoolean(PreferenceKeys.SHARED_SMIME_KEY_PREFIX + type, false);
    }

    public void saveLoginRecord(Context context, LoginRecord login) {
        // This is the same key that isSameAccountLogin reads back, so a saved record is found by
        // an equal new record's key.
        String key = login.getKeyCode();
        String json = login.serialize(context);
        editor.putString(key, json).apply();
    }

    /**
     * Nothing happens while the account is logging in or when no file exists. The path mirrors the
     * name built by buildSharedPrefsName plus ".xml".
     */
    public static void deletePrefsFile(boolean isAccountLogining, String sharedPrefsName) {
        // If the account is logging in, don't delete the xml file, just clear it.
        if (isAccountLogining) {
            return;
        }
        File file = new File(HnUtils.getAppContext().getFilesDir().getParent() + "/shared_prefs/"
                + sharedPrefsName + ".xml");
        if (!file.isFile()) {
            return;
        }

        boolean isdeleted = file.delete();
        LogUtils.d("HnEmailMDM->MdmAccountPolicyPreferences->", "clear delete result: " + isdeleted);
    }

    /**
     * Account Preferences KEYS
     */
    private final class PreferenceKeys {
        /**
         * These key names are shared by every account file, and each file holds one account's
         * values under them.
         */
        public static final String ACCOUNT_ADDED_BY_MDM = "account_added_by_mdm";

        public static final String KEY_ACCOUNT_ID = "account_id";

        public static final String ADD_ACCOUNT_MDM_CLIENT = "add_account_mdm_client";

        public static final String ALLOW_EMAIL_FORWARDING = "allow_email_forwarding";

        public static final String ALLOW_HTML_DISPLAY = "allow_html_display";

        public static final String ALLOW_SCREEN_CAPTURE = "allow_screen_capture";

        public static final String EMAIL_CALENDAR_SYNC = "email_calendar_sync";

        public static final String EMAIL_CONTACTS_SYNC = "email_contacts_sync";

        public static final String EMAIL_FORWARD_BY_MDM = "email_forward_by_mdm";

        public static final String SHARED_CERT_KEY_PREFIX = "force_certificate_alias_";

        public static final String SHARED_SMIME_KEY_PREFIX = "force_smime_";
    }
}
