/*
 * Removes a message's cached files from the default storage path, together with each file's
 * containing directory, which is removed only if it is empty. It then asks ImageUtil to drop the
 * resized and rotated images kept for that message id.
 */
package com.hihonor.email.utils;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.File;
import java.util.List;

/**
 * Cached File Util class
 */
public class CachedFileUtil {
    private CachedFileUtil() {
    }

    public static void deleteCachedFiles(Context context, long messageId, List<String> fileNames) {
        // A null list returns before the ImageUtil cleanup, so the resized and rotated images for
        // the message are left in place as well.
        if (fileNames == null) {
            return;
        }
        String dir = HnUtils.getDefaultStoragePath();
        for (String file : fileNames) {
            // Each name is joined to the storage path by plain concatenation, with no separator
            // added between them.
            deleteFileAndParentDir(dir + file);
        }
        ImageUtil.deleteResizedImagesWithMessageId(context, messageId);
        ImageUtil.deleteRotatedImagesWithMessageId(context, messageId);
    }

    private static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (!file.delete()) {
                LogUtils.w("CachedFileUtil", "failed to delete file "
                        + HnUtils.maskFileName(file.getName()));
            }
        } else {
            LogUtils.d("CachedFileUtil", "file not exist in path");
        }
    }

    private static void deleteFileAndParentDir(String path) {
        if (path == null) {
            LogUtils.w("CachedFileUtil", "failed to delete file with null path");
            return;
        }
        deleteFile(path);
        int i = path.lastIndexOf("/");
        // For "/cache/x/a.jpg" the last slash gives the parent "/cache/x". A path whose only slash
        // is at index 0, or that ends with a slash, gets no parent deletion.
        if (i > 0 && i < path.length() - 1) {
            deleteFile(path.substring(0, i));
        }
    }
}
