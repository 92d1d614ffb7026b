/*
 * Converts HEIC/HEIF images picked as attachments into JPEG copies in the app cache. A caller
 * counts HEIF items with getHeifImageCount, then showConvertConfirmDialog asks the user. Declining
 * or dismissing hands the list back unchanged. Confirming shows a blocking progress dialog, runs
 * HeifConvertAsyncTask and starts a watcher thread that enforces a time limit. The task converts
 * each HEIF entry through a platform method found by reflection and replaces that entry in the
 * same list with the JPEG's file Uri, so the callback receives the edited list.
 */
package com.hihonor.email.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.Utility;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.PatternSyntaxException;

/**
 * HEIF image conversion
 */
public class HeifImageUtils {
    private static final String TAG = "HeifImageUtils";

    private HeifImageUtils() {
    }

    /**
     * Deletes one plain file path; a missing file or a failed delete is only logged.
     */
    private static void deleteCacheFile(String filePath) {
        if (filePath == null) {
            LogUtils.w(TAG, "deleteCacheFile->filePath is null. ");
            return;
        }
        File cacheFile = new File(filePath);
        if (cacheFile.exists()) {
            LogUtils.d(TAG, "deleteCacheFile->start to delete cache file ");
            if (!cacheFile.delete()) {
                LogUtils.w(TAG, "deleteCacheFile->failed to delete file");
            }
        } else {
            LogUtils.w(TAG, "deleteCacheFile->start to delete cache file ,but file not exist");
        }
    }

    /**
     * delete HEIF file when Convert Fail/Cancle/Close.
     *
     * @param context context
     * @param heifFilePath file need delete
     */
    public static void deleteHeifFile(Context context, String heifFilePath) {
        if (heifFilePath == null || context == null) {
            LogUtils.w(TAG, "deleteHeifFile->file or context is null. ");
            return;
        }
        // Deletion only proceeds for paths under this app's cache directory that carry the
        // HEIF_JPG marker added by getConvertedFilePath, so picked originals outside the cache are
        // left alone.
        if (heifFilePath.contains(context.getCacheDir().getAbsolutePath())
            && heifFilePath.contains("HEIF_JPG")) {
            // temp file
            heifFilePath = heifFilePath.replaceFirst("file://", "");
            deleteCacheFile(heifFilePath);
        }
    }

    /**
     * get the attachment file real path
     *
     * @param context Context
     * @param attUri attachment uri
     * @return attachment path
     */
    static String getAttachmentPathByUri(Context context, final String attUri) {
        String path;
        try {
            String fileNameNew;
            // Media-store content Uris are resolved to a file path through the media provider and
            // then URL-decoded.
            if (attUri.startsWith("content://media")) {
                Uri uri = Uri.parse(attUri);
                path = HnUtils.getFilePathFromMediaProvider(context, uri);
                path = Uri.decode(path);
            } else {
                path = attUri;
            }

            if (attUri.startsWith("file:///")) {
                path = path.replace("file:///", "/");
            }

            // For the email provider's cached-file Uri, the path comes from its filePath query
            // parameter instead, overriding the value computed above.
            if (attUri.startsWith("content://com.android.email.provider/attachment/cachedFile")) {
                fileNameNew = Uri.parse(attUri).getQueryParameter("filePath");
            } else {
                fileNameNew = path;
            }
            return fileNameNew;
        } catch (PatternSyntaxException | UnsupportedOperationException e) {
            LogUtils.w(TAG, "getAttachmentPathByUri->Exception ex: ", e);
            return null;
        } catch (Exception e) {
            LogUtils.w(TAG, "getAttachmentPathByUri Unknown exception");
            return null;
        }
    }

    /**
     * get the count of HEIC attachment.
     *
     * @param context The Context
     * @param selectedItemList The list of selected pick files
     * @return heif image count
     */
    public static int getHeifImageCount(Context context, ArrayList<Uri> selectedItemList) {
        // Counts by file-name extension through isHeifFormatImage, without reading file content; a
        // null list or context gives 0.
        int count = 0;
        if (selectedItemList == null || context == null) {
            LogUtils.w(TAG, "getHeifImageCount->selectedItemList or context is null. ");
            return count;
        }
        for (Uri uri : selectedItemList) {
            final String attName = Utility.getFileNameFromUri(context, uri);
            if (isHeifFormatImage(attName)) {
                count++;
            }
        }
        return count;
    }

    /**
     * @param context context
     * @param uri heif image path.
     * @return return filename.
     */
    static String getConvertedFilePath(Context context, Uri uri) {
        String cacheDir = context.getCacheDir().getAbsolutePath();
        // The millisecond timestamp prefix gives repeated conversions of the same name distinct
        // cache file names.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmssSSS", Locale.US);
        String fileNameWithoutExt = Utility.getFileNameFromUri(context,
            uri);
        // Drops the text from the last dot onward and appends .JPG, so IMG_1.heic becomes
        // IMG_1.JPG. The full result is <cacheDir>/<timestamp>HEIF_JPG_IMG_1.JPG, which is the
        // form deleteHeifFile matches.
        fileNameWithoutExt = fileNameWithoutExt.substring(0, fileNameWithoutExt.lastIndexOf("."));
        fileNameWithoutExt = fileNameWithoutExt + ".JPG";
        fileNameWithoutExt = cacheDir + "/" + dateFormat.format(new Date()) + "HEIF_JPG_" + fileNameWithoutExt;
        return fileNameWithoutExt;
    }

    /**
     * check if the given filename is HEIC/HEIF format
     *
     * @param name filename
     * @return true for HEIC/HEIF format image, false for not.
     */
    public static boolean isHeifFormatImage(String name) {
        if (TextUtils.isEmpty(name)) {
            LogUtils.w(TAG, "isHeifFormatImage->name null. ");
            return false;
        }
        // The test ignores case and uses the English locale, so a.HEIC and b.Heif both match
        // whatever the device language.
        return (name.toLowerCase(Locale.ENGLISH).endsWith(".heic") || name.toLowerCase(
            Locale.ENGLISH).endsWith(".heif"));
    }

    /**
     * Positive-button handler; dialog and which are not used, and conversion starts directly.
     */
    private static void onConvertConfirmed(
            Activity activity,
            ArrayList<Uri> selectedItemList,
            int heifTotalCount,
            OnHEIF2JPGConvertCallback finishCallback,
            DialogInterface dialog,
            int which) {
        startHeifConversion(activity, selectedItemList, heifTotalCount, finishCallback);
    }

    /**
     * Negative-button handler: the callback gets the list as passed in, so the caller continues
     * with the unconverted attachments.
     */
    private static void onConvertCancelled(
            OnHEIF2JPGConvertCallback finishCallback,
            ArrayList<Uri> selectedItemList,
            DialogInterface dialog,
            int which) {
        finishCallback.onConvertFinished(selectedItemList);
    }

    /**
     * Runs on the watcher thread and blocks in get until the task ends or the limit passes. The
     * limit is 3000 ms per HEIF file, with a minimum of 30000 ms. For example, 5 files give 15000,
     * which is raised to 30000, and 20 files give 60000.
     */
    private static void waitForConversion(
            int heifTotalCount,
            HeifConvertAsyncTask heifConvertAsyncTask,
            ProgressDialog progressDialog,
            Activity activity,
            OnHEIF2JPGConvertCallback finishCallback,
            ArrayList<Uri> selectedItemList) {
        int perFileTime = 3000;
        int minTimeOutTime = 30000;
        int heifTotalTimeOut = heifTotalCount * perFileTime;
        heifTotalTimeOut =
                heifTotalTimeOut > minTimeOutTime ? heifTotalTimeOut : minTimeOutTime;
        String errorMsg = "startHandleTransHEIF2JPG ExecutionException.";
        // Only a timeout leads to UI work here; the other exceptions are only logged.
        try {
            heifConvertAsyncTask.get(heifTotalTimeOut, TimeUnit.MILLISECONDS);
        } catch (CancellationException e) {
            errorMsg = "startHandleTransHEIF2JPG CancellationException."
                    + e.getMessage();
            LogUtils.w(TAG, errorMsg);
        } catch (InterruptedException e) {
            errorMsg = "startHandleTransHEIF2JPG InterruptedException.";
            LogUtils.w(TAG, errorMsg);
        } catch (ExecutionException e) {
            LogUtils.w(TAG, errorMsg);
        } catch (TimeoutException e) {
            LogUtils.w(TAG, "startHandleTransHEIF2JPG TimeoutException.");
            // Cancelling makes the task's loop throw at its next check. AsyncTask does not call
            // onPostExecute for a cancelled task, so this block closes the dialog and calls back
            // itself. The list it passes keeps any entries already replaced.
            heifConvertAsyncTask.cancel(true);
            // Dialog, toast and callback work is posted to the UI thread because this code runs on
            // the watcher thread.
            activity.runOnUiThread(() -> {
                progressDialog.cancel();
                String convertTimOutMsg = activity.getResources().getString(
                        R.string.convert_heif_time_out);
                HnUtils.showToast(activity.getApplicationContext(), convertTimOutMsg, true);
                finishCallback.onConvertFinished(selectedItemList);
            });
        }
    }

    /**
     * Heif2Jpeg convert tips,if user confirmed convert heic images.
     *
     * @param activity activity
     * @param selectedItemList file selected by user
     * @param heifTotalCount heic count
     * @param finishCallback callback when convert finished/cancel
     */
    public static void showConvertConfirmDialog(
        Activity activity,
        final ArrayList<Uri> selectedItemList,
        final int heifTotalCount,
        final OnHEIF2JPGConvertCallback finishCallback) {
        // Any null argument returns without showing a dialog and without calling the callback.
        if (activity == null || selectedItemList == null || finishCallback == null) {
            LogUtils.w(TAG, "showDialogForHeif2Jpeg->param is null. ");
            return;
        }
        String content =
            activity.getResources().getString(R.string.confirm_convert_dialog_message);
        String convertText =
            activity.getResources().getString(R.string.confirm_convert_dialog_convert);
        // Every way out of the dialog reaches the callback. Convert calls it when conversion ends;
        // the cancel button, or cancelling the dialog, calls it at once with the unchanged list.
        new AlertDialog.Builder(activity)
            .setMessage(content)
            .setPositiveButton(convertText, (dialog, which) -> onConvertConfirmed(activity, selectedItemList, heifTotalCount,
                    finishCallback, dialog, which))
            .setNegativeButton(R.string.cancel, (dialog, which) -> onConvertCancelled(finishCallback, selectedItemList, dialog, which))
            .setOnCancelListener(dialog -> finishCallback.onConvertFinished(selectedItemList))
            .create()
            .show();
    }

    /**
     * callBack after Heif2Jpeg convert finished.
     */
    public interface OnHEIF2JPGConvertCallback {
        /**
         * Receives the list that was passed to the dialog; after a conversion, its HEIF entries
         * may have been replaced in place by JPEG file Uris.
         */
        void onConvertFinished(ArrayList<Uri> selectedItemList);
    }

    /**
     * The dialog is indeterminate and cannot be cancelled by touch or back, so it stays open until
     * onPostExecute or the timeout path cancels it.
     */
    private static ProgressDialog showProgressDialog(Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);

        String converting =
            activity.getResources().getString(R.string.progress_dialog_converting);
        progressDialog.setMessage(converting);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // Null formats hide the numeric count and percentage; the progress text is shown in the
        // message instead.
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.show();
        return progressDialog;
    }

    private static void startHeifConversion(
            Activity activity,
            ArrayList<Uri> selectedItemList,
            final int heifTotalCount,
            final OnHEIF2JPGConvertCallback finishCallback) {
        ProgressDialog progressDialog = showProgressDialog(activity);
        HeifConvertAsyncTask heifConvertAsyncTask =
            new HeifConvertAsyncTask(activity, selectedItemList,
                heifTotalCount,
                progressDialog,
                finishCallback);
        // The wait runs on a separate new thread because get blocks until the task completes or
        // the timeout passes.
        heifConvertAsyncTask.execute();
        new Thread(() -> waitForConversion(heifTotalCount, heifConvertAsyncTask, progressDialog,
                activity, finishCallback, selectedItemList)).start();
    }

    /**
     * doBackground to convert HEIC to JPEG while select HEIC picture
     *
     */
    public static class HeifConvertAsyncTask extends AsyncTask<Void, Integer, Void> {
        private static final String TAG = "HeifConvertAsyncTask";

        Activity activity;

        /**
         * This is the caller's own list, edited in place by convertHeifFiles and handed to the
         * callback.
         */
        ArrayList<Uri> uriList;

        /**
         * Number of HEIF items, used as the denominator in the progress text.
         */
        int totalCount;

        ProgressDialog progressDialog;

        OnHEIF2JPGConvertCallback callback;

        HeifConvertAsyncTask(final Activity activity,
            final ArrayList<Uri> uriList,
            final int totalCount,
            final ProgressDialog progressDialog,
            final OnHEIF2JPGConvertCallback callback) {
            this.activity = activity;
            this.uriList = uriList;
            this.totalCount = totalCount;
            this.progressDialog = progressDialog;
            this.callback = callback;
        }

        private void convertHeifFiles(Activity activity, ArrayList<Uri> uris) {
            int result;
            Method method = null;
            boolean hasError = false;
            int heifIndex = 0;
            try {
                // The converter is found by reflection. If the class or convertHeifToJpg(String,
                // String) is absent, a progress value of 0 shows the failure toast, the list stays
                // unchanged, and onPostExecute still runs.
                Class<?> target = Class.forName("android.media.HeifUtilsEx");
                method = target.getMethod("convertHeifToJpg",
                    new Class[] {String.class, String.class});
            } catch (ClassNotFoundException e) {
                LogUtils.e(TAG,
                    "convertHeif2JpegAndUpdateAttachList->ClassNotFoundException exception.");
                publishProgress(0);
                return;
            } catch (NoSuchMethodException e) {
                LogUtils.e(TAG,
                    "convertHeif2JpegAndUpdateAttachList->NoSuchMethodException exception."
                        + e.toString());
                publishProgress(0);
                return;
            }
            int size = uris.size();
            for (int i = 0; i < size; i++) {
                // Checked before each item, so once the watcher cancels on timeout, the exception
                // ends doInBackground at once.
                if (isCancelled()) {
                    String msgLog = "convertHeif2JpegAndUpdateAttachList stop for timeOut. ";
                    LogUtils.w(TAG, msgLog);
                    throw new RuntimeException("convertHeif2JpegAndUpdateAttachList stop for timeOut.");
                }
                Uri att = uris.get(i);
                String attName = Utility.getFileNameFromUri(activity.getApplicationContext(), att);
                if (isHeifFormatImage(attName)) {
                    // heifIndex counts only HEIF items and starts at 1, matching the totalCount
                    // denominator.
                    heifIndex++;
                    // convert heif 2 jpeg
                    String tmpFileHeifPath =
                        getAttachmentPathByUri(activity.getApplicationContext(),
                            att.toString());
                    String tmpFileJpgPath =
                        getConvertedFilePath(activity.getApplicationContext(), att);
                    Object[] args = {tmpFileHeifPath, tmpFileJpgPath};
                    try {
                        // The method is static, so the receiver is null; a return of 0 means
                        // success and any other value counts as an error.
                        result = (Integer) method.invoke(null, args);
                        LogUtils.i(TAG,
                            "convertHeif2JpegAndUpdateAttachList->index " + heifIndex);
                    } catch (IllegalAccessException e) {
                        LogUtils.e(TAG,
                            "convertHeif2JpegAndUpdateAttachList->IllegalAccessException exception.");
                        // A reflection failure is recorded as result 2, a non-zero error code.
                        result = 2;
                    } catch (InvocationTargetException e) {
                        LogUtils.e(TAG,
                            "convertHeif2JpegAndUpdateAttachList->InvocationTargetException exception.");
                        result = 2;
                    }

                    if (0 != result) {
                        hasError = true;
                        LogUtils.w(TAG,
                            "convertHeif2JpegAndUpdateAttachList->error: " + result);
                    } else {
                        File tempFile = new File(tmpFileJpgPath);
                        // The entry is replaced only if the JPEG exists, so a success code with no
                        // file leaves the HEIF Uri in place.
                        if (tempFile.exists()) {
                            // If cancellation happened during this conversion, the list is left
                            // alone and the new JPEG is deleted, because the timeout path may
                            // already have handed the list back.
                            if (!isCancelled()) {
                                uris.set(i, Uri.fromFile(tempFile));
                            } else {
                                // delete jpg file for time out
                                deleteHeifFile(activity.getApplicationContext(),
                                    tmpFileJpgPath);

                                LogUtils.w(TAG,
                                    "convertHeif2JpegAndUpdateAttachList->deleteHeifFile:"
                                        + heifIndex);
                            }
                        }
                    }
                    // update progress
                    publishProgress(heifIndex);
                }
            }
            // Failures are reported once, with a single 0 progress after the loop rather than per
            // file; entries that did convert keep their replacements.
            if (hasError) {
                publishProgress(0);
            }
            try {
                // Waits 300 ms before returning, so onPostExecute, which closes the dialog, comes
                // at least that long after the last progress update.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                LogUtils.w(TAG, "convertHeif2JpegAndUpdateAttachList->InterruptedException:"
                    + e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            convertHeifFiles(activity, uriList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread only after a run that was not cancelled; it closes the dialog
            // before giving the edited list to the callback.
            progressDialog.cancel();
            callback.onConvertFinished(uriList);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // 0 is the failure signal; any other value is the 1-based count of HEIF items
            // processed so far.
            if (values[0] == 0) {
                //convert failed
                String convertFail = activity.getResources().getString(
                    R.string.convert_heif_fail);
                HnUtils.showToast(activity.getApplicationContext(), convertFail, true);
            } else {
                activity.runOnUiThread(() -> updateProgressMessage(values));
            }
        }

        private void updateProgressMessage(Integer[] values) {
            String converting = activity.getResources().getString(
                R.string.progress_dialog_converting);
            // For Arabic, the count and total swap places, so item 2 of 5 shows as 5/2 instead of
            // 2/5.
            if ("ar".equalsIgnoreCase(activity.getResources().getConfiguration().locale
                .getLanguage())) {
                progressDialog.setMessage(converting + " " + totalCount + "/" + values[0]);
            } else {
                progressDialog.setMessage(converting + " " + values[0] + "/"
                    + totalCount);
            }
        }
    }
}
