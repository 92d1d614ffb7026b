/*
 * Reads and controls SD card encryption through a device-policy class reached by reflection, and
 * keeps per-account upgrade flags. The static initializer loads that class and two of its methods
 * once, and later calls go through HnUtils.invokeMethodSafely. The encryption status is read as an
 * Integer, with -1 used whenever no Integer comes back. Mount checks walk the storage volume list
 * for a removable, non-primary volume whose disk reports SD. Account flags live in a private
 * SharedPreferences file keyed by the account id as a string.
 */
package com.hihonor.emailcommon.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.android.baseutils.LogUtils;
import com.hihonor.android.os.storage.DiskInfoEx;
import com.hihonor.android.os.storage.StorageManagerEx;
import com.hihonor.android.os.storage.VolumeInfoEx;

import java.lang.reflect.Method;

/**
 * helper to handle sdcard encryption
 *
 */
public class SDCardEncryptionHelper {
    private static final String TAG = "SDCardEncryptionHelper";

    /**
     * SharedPreferences file name holding one boolean per account id.
     */
    private static final String OTA_SP_KEY = "OTAUpgrade";

    /**
     * Set once in the static block and left null when the class can't be loaded; the method
     * lookups below then receive a null class.
     */
    private static Class<?> devicePolicyManagerClass = null;
    private static Method getEncryptionStatusMethod = null;

    private static Method setDecryptionDisabledMethod = null;


    static {
        try {
            devicePolicyManagerClass = Class.forName(
                    "com.hihonor.android.app.admin.DevicePolicyManagerEx");
        } catch (final ClassNotFoundException e) {
            LogUtils.e(TAG, "Get DevicePolicyManagerEx class notfound->", e.toString());
        } catch (final ExceptionInInitializerError e) {
            LogUtils.e(TAG, "Get DevicePolicyManagerEx init error->", e.toString());
        } catch (final LinkageError e) {
            LogUtils.e(TAG, "Get DevicePolicyManagerEx linkage error->", e.toString());
        }

        getEncryptionStatusMethod = HnUtils.getMethodOrNull(devicePolicyManagerClass,
                "getSDCardEncryptionStatus");

        // Looked up with ComponentName and boolean parameter types, matching the arguments that
        // setSdCardDecryptionDisabled forwards.
        setDecryptionDisabledMethod = HnUtils.getMethodOrNull(devicePolicyManagerClass,
                "setSDCardDecryptionDisabled", ComponentName.class, boolean.class);
    }


    /**
     * whether the device supports sd card encryption
     * @return boolean
     */
    public static boolean deviceSupportsSDCardEncryption() {
        final int encryptStatus = getEncryptStatus();
        LogUtils.i(TAG, "deviceSupportsSDCardEncryption->encryptStatus: "
                + encryptStatus);
        // Any status other than -1 counts as support; -1 is also what getEncryptStatus returns
        // when the reflective call yields no Integer.
        return encryptStatus != -1;
    }

    private static StorageVolume getExternalSdCardVolume(final Context context) {
        final StorageManager storageManager = (StorageManager)
                context.getSystemService(Context.STORAGE_SERVICE);
        // Returns the first volume that passes isVolumeExternalSdCard, or null when none does;
        // isVolumeMounted then reports false for that null.
        for (StorageVolume storageVolume : StorageManagerEx.getVolumeList(storageManager)) {
            if (isVolumeExternalSdCard(context, storageVolume)) {
                return storageVolume;
            }
        }

        return null;
    }

    private static int getEncryptStatus() {
        final Object result =
                HnUtils.invokeMethodSafely(getEncryptionStatusMethod, devicePolicyManagerClass);

        // Any non-Integer result, including null, maps to -1.
        if (result instanceof Integer) {
            return (Integer) result;
        }

        return -1;
    }

    /**
     * has the sd card encrypted?
     * @return boolean
     */
    public static boolean hasEncryptedSDCard() {
        final int encryptStatus = getEncryptStatus();
        LogUtils.i(TAG, "hasEncryptedSDCard encryptStatus " + encryptStatus);
        // Only a status of exactly 2 counts as encrypted.
        return encryptStatus == 2;
    }

    /**
     * whether external sd  mounted
     * @param context context
     * @return boolean
     */
    public static boolean isExternalSdCardMounted(final Context context) {
        final StorageVolume storageVolume = getExternalSdCardVolume(context);

        final boolean isMounted = isVolumeMounted(storageVolume);

        return isMounted;
    }

    /**
     * whether legacy account
     * @param context context
     * @param accountId accountid
     * @return boolean
     */
    public static boolean isLegacyAccount(final Context context, final long accountId) {
        if (context == null) {
            LogUtils.w(TAG, "isLegacyAccount: context is null!");
            return false;
        }
        LogUtils.i(TAG, "isLegacyAccount->start");
        final SharedPreferences otaUpgradeSP =
                context.getSharedPreferences(OTA_SP_KEY, Context.MODE_PRIVATE);

        // An account with no stored flag reads as false.
        final boolean isUpgrade =
                otaUpgradeSP.getBoolean(String.valueOf(accountId), false);

        LogUtils.i(TAG, "isLegacyAccount->end->isUpgrade:" + isUpgrade);

        return isUpgrade;
    }

    private static boolean isVolumeExternalSdCard(
            final Context context, final StorageVolume storageVolume) {
        if (storageVolume == null || context == null) {
            LogUtils.w(TAG, "isVolumeExternalSDcard: storageVolume or context is null!");
            return false;
        }

        // Looking for SD cards has two aspects: they should be removable, and not primary.
        if (storageVolume.isPrimary()) {
            LogUtils.d(TAG, "isVolumeExternalSDcard: storageVolume is primary!");
            return false;
        }

        if (!storageVolume.isRemovable()) {
            LogUtils.d(TAG, "isVolumeExternalSDcard: storageVolume is not removable!");
            return false;
        }

        // The UUID is required to look up the matching VolumeInfoEx below.
        if (storageVolume.getUuid() == null) {
            LogUtils.d(TAG, "isVolumeExternalSDcard: storageVolume getUuid is null!");
            return false;
        }

        final StorageManager storageManager = (StorageManager) context.getSystemService(
                Context.STORAGE_SERVICE);
        final VolumeInfoEx volumeInfoEx = StorageManagerEx.findVolumeByUuid(
                storageManager, storageVolume.getUuid());
        if (volumeInfoEx == null) {
            LogUtils.d(TAG, "isVolumeExternalSDcard: volumeInfoEx is null!");
            return false;
        }

        final DiskInfoEx diskInfoEx = volumeInfoEx.getDisk();
        // The final answer comes from the disk type; a volume with no disk info is not treated as
        // an SD card.
        if (diskInfoEx != null) {
            final boolean isSd = diskInfoEx.isSd();
            LogUtils.i(TAG, "isVolumeExternalSDcard isSd:" + isSd);
            return isSd;
        }

        return false;
    }

    private static boolean isVolumeMounted(final StorageVolume storageVolume) {
        if (storageVolume == null) {
            return false;
        }
        // Only the exact MEDIA_MOUNTED state returns true; read-only and every other state return
        // false.
        if (Environment.MEDIA_MOUNTED.equals(storageVolume.getState())) {
            LogUtils.i(TAG, "isVolumeMounted: sdcard is mounted.");
            return true;
        }

        return false;
    }

    /**
     * set it to be upgrade
     * @param context context
     * @param accountId accountId
     */
    public static void setLegacyAccountAsUpgraded(final Context context, final long accountId) {
        if (context == null) {
            LogUtils.w(TAG, "setLegacyAccountAsUpgraded: context is null!");
            return;
        }
        LogUtils.i(TAG, "setLegacyAccountAsUpgraded->start");
        final SharedPreferences otaUpgradeSP = context.getSharedPreferences(OTA_SP_KEY,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = otaUpgradeSP.edit();

        // Stores false under the account id, so isLegacyAccount returns false for this account
        // afterwards.
        editor.putBoolean(String.valueOf(accountId), false);

        editor.apply();
        LogUtils.i(TAG, "setLegacyAccountAsUpgraded->end");
    }

    /**
     * for MDM,disable sd decrypt
     * @param component component name
     * @param disabled disable it or not
     */
    public static void setSdCardDecryptionDisabled(
            final ComponentName component, final boolean disabled) {
        // The return value of the reflective call is discarded.
        HnUtils.invokeMethodSafely(setDecryptionDisabledMethod, devicePolicyManagerClass,
                component, disabled);
    }
}
