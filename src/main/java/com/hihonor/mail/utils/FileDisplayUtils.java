/*
 * Collects canonical paths of files in chosen external-storage folders that changed since the
 * previous scan. fillFilePath checks its inputs and the storage state, reads the last scan time
 * from Preferences and records the current time. It then builds a filter on the old time and
 * passes each non-empty relative folder name, resolved against the storage root, to
 * fillFilePathInner. Matches are appended to the caller's list without clearing it.
 */
package com.hihonor.mail.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class FileDisplayUtils {

    private FileDisplayUtils() {
    }

    public static void fillFilePath(ArrayList<String> imageList, String[] files) {
        if (imageList == null || files.length == 0) {
            LogUtils.w("FileDisplayUtils", "fillFilePath params illegal");
            return;
        }
        if (!HnUtils.isExternalStorageMounted() || HnUtils.isExternalStorageSandboxed()) {
            LogUtils.w("FileDisplayUtils", "fillFilePath return");
            return;
        }
        File sdcard = Environment.getExternalStorageDirectory();
        Preferences preferences = Preferences.getInstance(HnUtils.getAppContext());
        long lastTime = preferences.getLastScanFileTime();
        // The new time is stored before listing, so a scan that finds nothing still moves the mark
        // forward, and the next call sees only newer files.
        preferences.setLastScanFileTime(System.currentTimeMillis());
        // Only files modified since the previous scan are accepted
        IOFileFilter imagefilter = new IOFileFilter() {
            @Override
            public boolean accept(File file, String s) {
                return false;
            }

            @Override
            public boolean accept(File file) {
                return file != null && file.lastModified() > lastTime;
            }
        };
        for (int i = 0; i < files.length; i++) {
            if (!TextUtils.isEmpty(files[i])) {
                File imageFildFile = new File(sdcard, files[i]);
                fillFilePathInner(imageList, imageFildFile, imagefilter);
            }
        }
    }

    private static void fillFilePathInner(ArrayList<String> imageList, File file, IOFileFilter fillter) {
        if (file == null || !file.isDirectory()) {
            LogUtils.w("FileDisplayUtils", "fillFilePathInner params illegal");
            return;
        }
        // A null directory filter makes listFiles read only this folder's own files, not its
        // subfolders; a missing path or a plain file was turned away above.
        Collection<File> fileList = FileUtils.listFiles(file, fillter, null);
        for (File image : fileList) {
            try {
                // The canonical form resolves links and relative segments; a file whose path can't
                // be resolved is logged and skipped while the loop goes on.
                imageList.add(image.getCanonicalPath());
            } catch (IOException e) {
                LogUtils.w("FileDisplayUtils", "fillFilePathInner->IOException");
            }
        }
    }
}
