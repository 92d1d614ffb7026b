package com.hihonor.email.activity;

import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.extemsion.HnExtensionUtils;

/**
 * Extension point for attachment handling.
 */
public class HnAttachmentTypeEx {
    /**
     * Returns the extension implementation, or a default instance.
     *
     * @return HnAttachmentTypeEx instance
     */
    public static HnAttachmentTypeEx getInstance() {
        // createObj may return null; falling back to this base class means callers never get null.
        HnAttachmentTypeEx instance = (HnAttachmentTypeEx) HnExtensionUtils.createObj(HnAttachmentTypeEx.class);
        if (instance == null) {
            instance = new HnAttachmentTypeEx();
        }
        return instance;
    }

    /**
     * The default music package name extend for mail attachment.
     */
    public String getMusicPackageName() {
      // Returns "" rather than null when the version check fails; the subclass tests for
      // emptiness.
      return !HnUtils.isPackageVersionSufficient("com.hihonor.hnmusicplayer", 0) ? "" : "com.hihonor.hnmusicplayer";
    }
}
