/*
 * Launches the camera app to capture a photo or video into a temporary cache file, then turns the
 * result into attachment URIs. buildCaptureIntent names the file, stores its URI in the static
 * captureUri and returns an intent aimed at the camera package. When the result arrives,
 * getCaptureAttachmentUris reads that same URI and, for the email file provider, renames the file
 * into the storage path with a suffix chosen from the result's MIME type. captureUri is a single
 * static slot, so only the latest buildCaptureIntent launch is remembered, until clearCaptureState
 * resets it.
 */
package com.hihonor.email.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.Utils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SafeIntent;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CaptureImage {
    private static final String TAG = "CaptureImage";

    /**
     * Shared by every launch, so names made in the same second still get distinct counters.
     */
    private static CaptureImage$ImageFileNamer imageFileNamer =
            new CaptureImage$ImageFileNamer("'IMG'_yyyyMMdd_HHmmss");

    /**
     * Replaced by each buildCaptureIntent call, even when the launch that follows fails, and read
     * when the result is handled.
     */
    private static Uri captureUri;

    private CaptureImage() {
    }

    /**
     * A failed start is only logged, and captureUri has already been replaced by
     * buildCaptureIntent.
     */
    static void startCaptureActivity(Activity activity, int requestCode, long maxAttachmentSize) {
        Intent intent = buildCaptureIntent(activity, maxAttachmentSize);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.e(TAG, "captureImage->take image fail, try to start by MediaIntent" + e);
        }
    }

    /**
     * Writes to the caller's file instead of a generated one and leaves captureUri untouched.
     * EXTRA_OUTPUT gets a content URI derived from the file, and output_name gets the file name
     * without ".temp".
     */
    static void startCaptureWithFile(Activity activity, int requestCode, File cacheImageFile) {
        if (activity == null) {
            LogUtils.w(TAG, "captureImage activity == null");
            return;
        }
        if (cacheImageFile == null) {
            LogUtils.w(TAG, "captureImage cacheImageFile == null");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setPackage("com.hihonor.camera");
        Uri contentUri = HnUtils.fileUriToContentUri(activity, Uri.fromFile(cacheImageFile));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        intent.putExtra("save_output", true);

        final String cacheImagePath = cacheImageFile.getName();
        final String cacheImageName = stripTempSuffix(cacheImagePath);
        intent.putExtra("output_name", cacheImageName);
        Utils.safeStartActivityForResult(activity, intent, requestCode);
    }

    public static void startCaptureFragment(Fragment fragment, int requestCode,
                                            long maxAttachmentSize) {
        if (fragment == null) {
            LogUtils.w(TAG, "captureImage -> Invalid param");
            return;
        }
        Intent intent = buildCaptureIntent(fragment.getContext(), maxAttachmentSize);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.e(TAG,
                    "captureImage->take image fail, try to start by MediaIntent" + e);
        }
    }

    private static String generateFileName() {
        return imageFileNamer.nextFileName();
    }

    /**
     * mkdirs returns false when the directory already exists, so the logged value alone proves
     * nothing. Only regular files whose names contain ".temp" anywhere are deleted, and a failed
     * delete is logged and skipped.
     */
    public static void deleteTempMediaFiles() {
        File photoDir = HnUtils.getExternalCacheDir();
        boolean isSuccess = photoDir.mkdirs();
        LogUtils.d(TAG, "deleteTempMediaFile-->mkdirs isSuccess " + isSuccess);
        if (!photoDir.isDirectory()) {
            LogUtils.w(TAG, "the cache file is not a directory");
            return;
        }
        File[] filesList = photoDir.listFiles();
        if (filesList != null) {
            for (File file : filesList) {
                if (!file.isFile() || TextUtils.isEmpty(file.getName()) ||
                        !file.getName().contains(".temp")) {
                    continue;
                }
                if (!file.delete()) {
                    LogUtils.w(TAG, "deleteTempMediaFile->file delete failed !");
                }

            }
        } else {
            LogUtils.w(TAG, "deleteTempMediaFile->fileList is null");
        }

    }

    /**
     * A null intent yields ".JPG". Otherwise the lowercased mimeType extra decides: a value
     * containing mp4 gives ".mp4", one containing 3gpp gives ".3gp", and anything else, an empty
     * type included, gives "". With "" the renamed file has no extension. For example, "video/MP4"
     * becomes "video/mp4" and returns ".mp4".
     */
    public static String getFileSuffixByIntent(Intent data) {
        if (data == null) {
            LogUtils.authAccessPicture("getCameraFileSuffixByIntent");
            return ".JPG";
        }
        String mimeType = SafeIntent.getStringExtra(data, "mimeType");
        String suffix = "";
        if (TextUtils.isEmpty(mimeType)) {
            LogUtils.d(TAG, "getFileExtByIntent()-->mimeType is Empty");
            return suffix;
        }
        mimeType = mimeType.toLowerCase(Locale.ENGLISH);
        if (mimeType.contains("mp4")) {
            LogUtils.authAccessVideo("getCameraFileSuffixByIntent");
            return ".mp4";
        }
        if (mimeType.contains("3gpp")) {
            LogUtils.authAccessVideo("getCameraFileSuffixByIntent");
            return ".3gp";
        }
        return suffix;
    }

    /**
     * Always returns a list: empty when no capture URI is recorded or context is null, otherwise
     * holding one URI. Only URIs with the com.android.email.fileprovider authority are renamed;
     * others are added unchanged.
     */
    public static ArrayList<Uri> getCaptureAttachmentUris(Context context, Intent data) {
        ArrayList<Uri> attachmentUris = new ArrayList<>();
        Uri latestUri = getCaptureUri();
        if (latestUri == null || context == null) {
            LogUtils.w(TAG, "latestUri is null ");
            return attachmentUris;
        }
        LogUtils.d(TAG, "getCaptureAttachmentUri: " + latestUri);
        if ("com.android.email.fileprovider".equalsIgnoreCase(latestUri.getAuthority())) {
            latestUri = renameCaptureFile(context, latestUri, getFileSuffixByIntent(data));
        }
        attachmentUris.add(latestUri);
        return attachmentUris;
    }

    /**
     * A positive maxAttachmentSize selects the combined image-and-video action with
     * EXTRA_SIZE_LIMIT and grants the camera package read and write access to captureUri. Zero or
     * less selects plain ACTION_IMAGE_CAPTURE with no grant. Both forms tell the camera to save to
     * captureUri and pass the name without ".temp" as output_name.
     */
    private static Intent buildCaptureIntent(Context context, long maxAttachmentSize) {
        LogUtils.d(TAG, "captureImage()-->videoSize = " + maxAttachmentSize);
        String cacheImagePath = generateFileName();
        captureUri = createCaptureUri(context, cacheImagePath);
        Intent intent;
        if (maxAttachmentSize > 0) {
            // the format to take video
            intent = new Intent("com.hihonor.media.action.IMAGE_AND_VIDEO_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 4);
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxAttachmentSize);
            context.grantUriPermission("com.hihonor.camera", captureUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // the format to take picture
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        intent.setPackage("com.hihonor.camera");

        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.putExtra("save_output", true);
        intent.putExtra("output_name", stripTempSuffix(cacheImagePath));
        return intent;
    }

    /**
     * Splits on the literal ".temp" and keeps the first piece. "N_1.temp" gives "N_1", a name
     * without ".temp" comes back whole, and "a.temp.b" gives "a". For exactly ".temp", split drops
     * the trailing empty strings and returns an empty array, which the length check turns into "".
     */
    public static String stripTempSuffix(String wholeName) {
        if (TextUtils.isEmpty(wholeName)) {
            return "";
        }
        String[] split = wholeName.split("\\.temp");
        if (split.length > 0) {
            return split[0];
        }
        return "";
    }

    private static Uri createCaptureUri(Context context, String cacheImagePath) {
        return HnUtils.getTempFileUri(context, cacheImagePath);
    }

    /**
     * To obtain captureUri.
     *
     * @return capture image uri
     */
    public static Uri getCaptureUri() {
        return captureUri;
    }

    /** Forgets the uri of the last capture launch. */
    public static void clearCaptureState() {
        captureUri = null;
    }

    /**
     * To obtain the cached storage path.
     *
     * @param context context
     * @return cache dir path
     */
    public static String getCacheDirPath(Context context) {
        return HnUtils.getStoragePath(context);
    }

    /**
     * Moves the file named by the URI's last segment from the external cache dir into the storage
     * path; for example, "N.temp" with suffix ".mp4" becomes cacheDirPath/N.mp4. A failed rename
     * is only logged, and the target's file URI is still returned.
     */
    private static Uri renameCaptureFile(Context context, Uri latestUri, String suffix) {
        String cacheDirPath = getCacheDirPath(context);
        String tempFileName = latestUri.getLastPathSegment();
        String fileNewName = cacheDirPath + "/" + stripTempSuffix(tempFileName) + suffix;
        File from = new File(context.getExternalCacheDir(), tempFileName);
        File to = new File(fileNewName);

        if (!from.renameTo(to)) {
            LogUtils.w(TAG, "renamePhotoOrVideoByMimetype->file rename failed !");
        }
        return Uri.fromFile(to);
    }
}
