/*
 * Music-player lookup for attachments that extends the base class's package check. If the base
 * returns an empty name, it returns the package named by GtaPkgNameConstant.GTA_PACKAGE_NAME_MUSIC
 * when PackageManager knows it, and an empty string otherwise.
 */
package com.hihonor.email.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Attachment handling extension.
 */
public class HnAttachmentTypeExImpl extends HnAttachmentTypeEx {
    private static final String TAG = "HnAttachmentTypeExImpl";

    private String getApkPackageName(String pkgName, String defaultPkgName) {
        PackageManager pkgMgr = HnUtils.getAppContext().getApplicationContext().getPackageManager();
        if (pkgMgr != null) {
            try {
                // GET_UNINSTALLED_PACKAGES also finds packages that were removed with their data
                // kept. A missing package throws NameNotFoundException, which is logged at debug
                // level and returns the default.
                ApplicationInfo info = pkgMgr.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info != null) {
                    return pkgName;
                }
                return defaultPkgName;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.d(TAG, "checkRelatedAppExist NameNotFoundException ex :" + e.toString());
                return defaultPkgName;
            }
        } else {
            return defaultPkgName;
        }
    }

    /**
     * The music package name extend for mail attachment.
     */
    @Override
    public String getMusicPackageName() {
        String pkgName = super.getMusicPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = getApkPackageName(GtaPkgNameConstant.GTA_PACKAGE_NAME_MUSIC, "");
        }
        return pkgName;
    }
}
