/*
 * Overrides the provision hooks using flags read from system properties. One flag lets the
 * simple-password value in a provision document set the policy's simplePasswordAllowed. The other
 * reports the manual-sync-when-roaming clause as unsupported when that is not supported locally.
 * Both flags are read once when the class initializes, so changing the properties later has no
 * effect until the process restarts.
 */
package com.android.exchange.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.android.emailcommon.provider.Policy;
import com.android.exchange.eas.HnCustEasProvisionImpl;
import com.android.exchange.service.HnCustEmailSyncAdapterServiceImpl;
import com.android.mail.utils.LogUtils;
import com.hihonor.android.os.storage.StorageManagerEx;
import com.hihonor.android.os.storage.StorageVolumeEx;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;

import java.util.ArrayList;

public class HnCustProvisionParserImpl extends HnCustProvisionParser {
    private static final String TAG = "HnCustProvisionParserImpl";
    /**
     * Property lookups default to "false". Only the exact string "true" enables a flag.
     */
    private static final boolean IS_ALLOW_SV_SD_CHECK =
            "true".equals(HnUtility.invokeSystemProperties(
                    "ro.config.allow_sv_sd_check", "false", "get"));

    private static final boolean IS_DISALLOW_SIMPLE_PWD = "true".equals(
            HnUtility.invokeSystemProperties("ro.config.not_allow_simple_pwd", "false", "get"));

    @Override
    public void customizeParseProvisionDocWbxml(Policy policy, String value) {
        // The value is parsed only when the flag is on, the policy is non-null and the value is
        // non-empty. For example, "0" allows simple passwords, "2" disallows them, and "abc" is
        // logged with the policy left unchanged.
        if (IS_DISALLOW_SIMPLE_PWD && policy != null && !TextUtils.isEmpty(value)) {
            try {
                int result = Integer.parseInt(value);
                if (result == 0) {
                    policy.simplePasswordAllowed = true;
                } else {
                    policy.simplePasswordAllowed = false;
                }
            } catch (NumberFormatException e) {
                LogUtils.info(TAG,"NumberFormatException" + e);
            }
        }
    }

    /**
     * Returns true at the first removable, mounted volume whose path does not contain "usb". With
     * no volumes, or none matching, it returns false.
     */
    private boolean isExternalSdCardInserted(Context context) {
        StorageManager storageManager = (StorageManager)context.getSystemService("storage");
        StorageVolume[] volumes = StorageManagerEx.getVolumeList(storageManager);
        for (final StorageVolume volume : volumes) {
            if (volume.isRemovable()
                    && Environment.MEDIA_MOUNTED.equals(volume.getState())
                    && !StorageVolumeEx.getPath(volume).contains("usb")) {
                LogUtils.infoIfEnabled(TAG, "External storage found");
                return true;
            }
        }
        LogUtils.infoIfEnabled(TAG, "External storage not found");
        return false;
    }

    /**
     * check if add mandatory clause "require manual sync when roaming"
     * @param policy add the flag in the policy
     * @param unsupported a rejected clause list
     * @return true: added false:not add
     */
    @Override
    public boolean addManualSyncRoamingToUnsupported(Policy policy,
            ArrayList<Integer> unsupported) {
        // Both checks are static. The clause is appended, as a string resource id, only when the
        // policy asks for manual sync while roaming, and true is returned only in that case.
        if (HnCustEasProvisionImpl.enabledPolicyResponse13()
                && !HnCustEmailSyncAdapterServiceImpl.isSupportManualSyncInRoaming()) {
            if (policy != null && unsupported != null && policy.manualSyncRoaming) {
                unsupported.add(R.string.policy_require_manual_sync_roaming);
                return true;
            }
        }
        return false;
    }

}
