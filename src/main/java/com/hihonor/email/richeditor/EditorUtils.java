/*
 * Opens a picker for openable images through an ACTION_GET_CONTENT intent aimed at the gallery
 * package that HnUtils names.
 */
package com.hihonor.email.richeditor;

import android.app.Activity;
import android.content.Intent;

import com.android.mail.utils.LogUtils;
import com.android.mail.utils.Utils;
import com.hihonor.emailcommon.utility.HnUtils;

public class EditorUtils {
    // Intent to get photo from gallery
    public static void pickPictureFromGallery(Activity activity) {
        if (activity == null) {
            LogUtils.info("EditorUtils", "getPictureFromGallery: activity is null.");
            return;
        }
        Intent getAlbum = new Intent();
        getAlbum.setAction(Intent.ACTION_GET_CONTENT);
        getAlbum.setPackage(HnUtils.getGalleryPackage());
        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        getAlbum.setType("image/*");
        // Request code 6 identifies this pick when the result returns to the activity; a null
        // activity only logs and starts nothing.
        Utils.safeStartActivityForResult(activity, getAlbum, 6);
    }
}
