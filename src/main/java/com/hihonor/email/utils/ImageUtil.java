/*
 * Shrinks, rotates and cleans up image attachments. Resizing decodes the source through the
 * content resolver using sample options chosen from a quality level and a byte size
 * (setDecodeOptions, getScaledBitmap). It then re-encodes the bitmap as JPEG at falling quality
 * until it fits an estimated size (compressBitmapToFile) and writes it to a timestamped cache
 * file; every failure hands back the original uri. Rotation reads the MediaStore orientation on a
 * background task, redraws tilted images into a per-account "rotate" folder and swaps their uris
 * in the caller's list. The delete methods remove files under these cache folders, and the
 * per-file ones check the path prefix first.
 */
package com.hihonor.email.utils;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.Utility;
import com.hihonor.email.activity.CaptureImage;
import com.hihonor.emailcommon.utility.DataSecUtil;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class ImageUtil {
    /**
     * Name of the subfolder under the per-account cache folder that holds rotated copies;
     * getRotatedImageDir, deleteRotatedPicFile and isRotatedPicPath all build on it.
     */
    private static final String ROTATED_DIR_NAME = "rotate";

    private static final String TAG = "ImageUtil";

    private static final int K_TIMES = 1024;

    /**
     * 1,048,576 bytes; setDecodeOptions compares byte sizes against multiples of it, e.g. 40L *
     * M_TIMES = 41,943,040.
     */
    private static final int M_TIMES = K_TIMES * K_TIMES;

    /**
     * Ratio of target to source density for the 70 quality case: inDensity 100 and inTargetDensity
     * 75 shrink each side to 75 percent, so the pixel count drops to about 56 percent.
     */
    private static final double EXTEND_BITMAP_COEFFICIENT = 0.75;

    /**
     * Put, followed by a timestamp, just before the extension of resized file names.
     */
    private static final String RESIZE_SEPARATOR = "_resized_";

    /**
     * Only these three values select a sample size in setDecodeOptions, while compressBitmapToFile
     * uses the raw number as a percentage of the target size; the public resize methods reject
     * anything below QUALITY_LOW.
     */
    private static final int QUALITY_LOW = 10;

    private static final int QUALITY_MID = 30;

    private static final int QUALITY_MAX = 70;

    /**
     * Thresholds on the ratio of produced bytes to target bytes, used by getScaleFactor; the
     * integer constants below are the quality steps it returns for them.
     */
    private static final double SCALE_FACTOR_1_1 = 1.1;

    private static final double SCALE_FACTOR_1_2 = 1.2;

    private static final double SCALE_FACTOR_1_5 = 1.5;

    private static final double SCALE_FACTOR_2_0 = 2.0;

    private static final double SCALE_FACTOR_3_0 = 3.0;

    private static final int SCALE_FACTOR_1 = 1;

    private static final int SCALE_FACTOR_2 = 2;

    private static final int SCALE_FACTOR_3 = 3;

    private static final int SCALE_FACTOR_4 = 4;

    /**
     * Holds only static helpers, so no instance is created.
     */
    private ImageUtil() {
    }

    /**
     * Compresses the bitmap as JPEG into the given file, lowering the quality
     * until the data fits the size estimated from imgQuality and targetImgSize.
     *
     * @param targetImgBitmap input bitmap.
     * @param imgQuality      quality level used to estimate the target size.
     * @param targetImgSize   input image size to be compressed.
     * @param fileNew         output compressed file.
     * @return return true if it's compressed; otherwise, return false.
     */
    private static boolean compressBitmapToFile(final Bitmap targetImgBitmap, final int imgQuality,
                                                final long targetImgSize, final File fileNew) {
        // expected size for the quality level, plus 5 percent
        long retryStdImgSize = imgQuality * targetImgSize / 100L * 105L / 100L;
        // Example: imgQuality 30 and targetImgSize 1,000,000 give 30 * 1,000,000 / 100 = 300,000,
        // then * 105 / 100 = 315,000 bytes; multiplying before dividing keeps precision, and the
        // long operand keeps the product from overflowing.
        int quality = 100;
        ByteArrayOutputStream outputStream = null;
        FileOutputStream filesStream = null;
        boolean isSuccess = false;
        // Counts encode attempts for the log only.
        int count = 0;
        try {
            outputStream = new ByteArrayOutputStream();
            do {
                // start with the full JPEG quality
                isSuccess = targetImgBitmap.compress(Bitmap.CompressFormat.JPEG, quality,
                        outputStream);
                ++count;
                // The break comes after the attempt at quality 0, so a successful encode at the
                // lowest quality is kept and written even if it is still above the target.
                if (0 == quality) {
                    break;
                }
                // compress appends to the buffer, so after a failed encode the partial bytes are
                // cleared and quality drops by a fixed 2 before the next try.
                if (!isSuccess) {
                    outputStream.reset();
                    quality -= 2;
                } else {
                    byte[] dataGet = outputStream.toByteArray();
                    // bit required to reach standard image size
                    long sizeGet = dataGet.length;
                    long standardSize = retryStdImgSize;
                    if (sizeGet > standardSize) {
                        outputStream.reset();
                        // The step grows with how far over the target the data is: 630,000 bytes
                        // against 315,000 gives a ratio of 2.0, getScaleFactor returns 6, and
                        // quality goes from 100 to 94. The reset before it is needed because
                        // compress appends.
                        double sizeScale = (double) sizeGet / standardSize;
                        quality = quality - getScaleFactor(sizeScale);
                    } else {
                        // Fits the target: the bytes stay in the buffer and the loop ends with
                        // isSuccess true.
                        break;
                    }
                }
                // Clamping makes the last try run at exactly 0 and then hit the break above;
                // without it a large step would end the loop by the while test with no try at 0.
                if (quality < 0) {
                    quality = 0;
                }
            } while (quality >= 0);
            // Only the final buffer contents reach the file, and the file is opened only here; if
            // the last encode failed, nothing is written and false is returned.
            if (isSuccess) {
                filesStream = new FileOutputStream(fileNew);
                outputStream.writeTo(filesStream);
            }
            LogUtils.i(TAG, "compressImage-> quality= " + quality + ", count=" + count + ","
                    + " isCompressed= " + isSuccess);
        } catch (IOException e) {
            LogUtils.w(TAG, "compressImage-> Failed to write stream" + e);
            return false;
        } catch (SecurityException e) {
            LogUtils.w(TAG, "compressImage-> SecurityException Failed to write stream" + e);
            return false;
        } catch (Exception e) {
            LogUtils.w(TAG, "compressImage Unknown Exception Failed to write stream");
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "compressImage-> Failed to close stream output" + e);
                }
            }
            if (filesStream != null) {
                try {
                    filesStream.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "compressImage-> Failed to close stream filesStream" + e);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Create a file with resized attachment.
     *
     * @param uri       uri of file to be resized.
     * @param context   activity context.
     * @param accountId account id of the sender.
     * @return return a file.
     */
    private static File createResizeFile(Uri uri, Context context, long accountId) {
        String oldFileName = Utility.getFileName(context, uri);
        String resizeImageName;
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd_hhmmssSSS", Locale.US);
        // Inserts the separator and timestamp before the last dot, so photo.jpg becomes
        // photo_resized_<timestamp>.jpg; a name without a dot makes lastIndexOf return -1 and
        // insert throw, which getResizedImageUri catches and answers with the original uri.
        StringBuffer strBuffer = new StringBuffer(oldFileName);
        int suffixIndex = strBuffer.lastIndexOf(".");
        strBuffer.insert(suffixIndex, RESIZE_SEPARATOR + formatter.format(new Date()));
        resizeImageName = strBuffer.toString();
        // Resized files of an account go to <cache dir>/<accountId>, the same folder
        // deleteResizeImagesOfAccount removes as a whole.
        String resizeImageCacheFolder = CaptureImage.getCacheDirPath(context) + File.separator
                + accountId;
        File folder = new File(resizeImageCacheFolder);
        boolean isFolderExists = folder.exists() && folder.isDirectory();
        // mkdir creates only the last level, so the cache dir itself must already exist; the null
        // return makes the caller fall back to the original uri.
        if (!isFolderExists && !folder.mkdir()) {
            LogUtils.w(TAG, "createResizeFile -> failed to create folder");
            return null;
        }
        // Only the path is built here; the file comes into being when compressBitmapToFile opens
        // it.
        File insertFile = new File(resizeImageCacheFolder, resizeImageName);
        return insertFile;
    }

    /**
     * Same naming as createResizeFile, but the file goes straight into the app cache dir with no
     * account folder; getResizedAttachmentUri uses it for existing attachments.
     */
    private static File createCacheResizeFile(Context context, String fileName) {
        String resizeImageName;
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd_hhmmssSSS", Locale.US);
        StringBuffer strBuffer = new StringBuffer(fileName);
        int suffixIndex = strBuffer.lastIndexOf(".");
        strBuffer.insert(suffixIndex, RESIZE_SEPARATOR + formatter.format(new Date()));
        resizeImageName = strBuffer.toString();
        String resizeImageCacheFolder = context.getCacheDir().getAbsolutePath();
        File folder = new File(resizeImageCacheFolder);
        boolean isFolderExists = folder.exists() && folder.isDirectory();
        if (!isFolderExists && !folder.mkdir()) {
            LogUtils.w(TAG, "createResizeFile -> failed to create folder");
            return null;
        }
        File insertFile = new File(resizeImageCacheFolder, resizeImageName);
        return insertFile;
    }

    /**
     * Rotates the bitmap by the specified degree into a new bitmap.
     *
     * @param bitmapSrc source bitmap, it will not be recycled.
     * @param degrees   how to rotate the Bitmap
     * @param isFilter  true if the source should be filtered.
     * @return the new bitmap
     */
    private static Bitmap rotateBitmap(Bitmap bitmapSrc, int degrees, boolean isFilter) {
        // createBitmap sizes the result to fit the transformed rectangle, so a 90 degree turn
        // swaps width and height.
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmapSrc, 0, 0, bitmapSrc.getWidth(),
                bitmapSrc.getHeight(), m, isFilter);
    }

    /**
     * create rotatedfile
     *
     * @param context    context
     * @param fileName   fileName
     * @param databaseId accountId
     * @return return rotatedfile
     */
    static File createRotatedFile(Context context, String fileName, long databaseId) {
        // Folder is <cache dir>/<databaseId>/rotate; a mkdirs failure is only logged, and the file
        // creation below then fails or falls back.
        String rotatedDirPath = getRotatedImageDir(context, databaseId);
        File rotatedDir = new File(rotatedDirPath);
        if (!rotatedDir.isDirectory() && !rotatedDir.mkdirs()) {
            LogUtils.w(TAG, "createRotatedFile -> failed to create rotatedDir");
        }
        File rotatedFile;
        try {
            // The unique-name helper is tried first; on IOException the loop below picks a free
            // name itself.
            rotatedFile = HnUtils.createUniqueFile(rotatedDir, fileName);
        } catch (IOException e) {
            LogUtils.w(TAG, "createRotatedFile IOException");
            rotatedFile = new File(rotatedDirPath, fileName);
            int index = 0;
            // Cycle until the file does not exist
            while (rotatedFile.exists()) {
                // The name is rebuilt from the original each pass, so the counter replaces rather
                // than stacks: photo.jpg, then photo-1.jpg, photo-2.jpg, until one does not exist.
                StringBuffer strBuffer = new StringBuffer(fileName);
                int suffixIndex = strBuffer.lastIndexOf(".");
                strBuffer.insert(suffixIndex, "-" + (++index));
                String newName = strBuffer.toString();
                rotatedFile = new File(rotatedDirPath, newName);
            }
        }
        return rotatedFile;
    }

    /**
     * Delete resize images of an accountId
     *
     * @param context   activity context
     * @param accountId account id of which the resize image is to be deleted
     */
    public static void deleteResizeImagesOfAccount(Context context, String accountId) {
        // Null arguments are logged and the call does nothing.
        if (context == null || accountId == null) {
            LogUtils.w(TAG, "deleteResizeImageOfAccount -> accountId=" + accountId);
            return;
        }
        String cacheDirPath = CaptureImage.getCacheDirPath(context);
        // The whole per-account folder goes, resized images and the rotate subfolder alike.
        File accountCacheDir = new File(cacheDirPath, accountId);
        deleteAccountCacheFolder(accountCacheDir);
    }

    /**
     * Delete resize images of an account cache folder
     *
     * @param accountCacheDir account cache dir
     */
    private static void deleteAccountCacheFolder(File accountCacheDir) {
        // A missing path or a plain file ends the call quietly; this is also where the recursion
        // stops.
        if (accountCacheDir == null || !accountCacheDir.exists()
                || !accountCacheDir.isDirectory()) {
            LogUtils.w(TAG, "deleteResizeImageOfAccount -> account accountCacheDir is null");
            return;
        }

        try {
            // listFiles gives null when the folder can't be read, which ends this level.
            File[] files = accountCacheDir.listFiles();
            if (files == null) {
                LogUtils.w(TAG, "deleteResizeImageOfAccount -> fileList is null");
                return;
            }
            // Depth first: children are removed before the folder itself, because File.delete
            // fails on a non-empty directory; single failures are logged and the walk goes on.
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteAccountCacheFolder(child);
                } else {
                    deleteFile(child);
                }
            }
            if (!accountCacheDir.delete()) {
                LogUtils.w(TAG, "deleteAccountCacheFolder -> failed to delete accountCacheDir");
            }
        } catch (SecurityException e) {
            // A SecurityException stops the rest of this level; folders above still try to delete
            // themselves.
            LogUtils.w(TAG, "deleteAccountCacheFolder -> failed to delete file", e);
        }
    }

    private static void deleteFile(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        if (!file.delete()) {
            LogUtils.w(TAG, "deteleFile -> failed to delete file "
                    + HnUtils.maskEmailAddress(file.getName()));
        }
    }

    /**
     * Delete the resized image of an attachment
     *
     * @param attachment attachment
     * @param context    activity context
     */
    private static void deleteResizedImage(Attachment attachment, Context context) {
        // Without a content uri there is no path to check, so nothing is deleted.
        if (attachment == null || context == null || TextUtils.isEmpty(attachment.contentUri)) {
            LogUtils.w(TAG, "deleteResizedImage -> the function contains exception parameter");
            return;
        }
        Uri imageUri = Uri.parse(attachment.contentUri);
        // isImage resolves name and mime type; non-images are left alone.
        if (isImage(context, imageUri)) {
            String cacheDirPath = CaptureImage.getCacheDirPath(context);
            String fileName = imageUri.getPath();
            // Only files whose raw path string starts with the cache dir are deleted, so an image
            // the user picked from elsewhere is not touched.
            if (fileName.startsWith(cacheDirPath)) {
                File file = new File(fileName);
                if (!file.delete()) {
                    LogUtils.w(TAG, "deleteResizedImage -> failed to delete file");
                }
            }
        }
    }

    /**
     * Delete the resized images
     *
     * @param attachments the list of attachment
     * @param context     activity context
     */
    public static void deleteResizedImages(List<Attachment> attachments, Context context) {
        if (attachments == null || attachments.isEmpty() || context == null) {
            LogUtils.w(TAG, "deleteResizedImage -> the function contains exception parameter");
            return;
        }
        for (Attachment attachment : attachments) {
            deleteResizedImage(attachment, context);
        }
    }

    /**
     * Delete the resized images of a message
     *
     * @param context   activity context
     * @param messageId message id
     */
    public static void deleteResizedImagesWithMessageId(Context context, long messageId) {
        // Non-positive ids are rejected before any provider query.
        if (context == null || messageId <= 0) {
            LogUtils.w(TAG, "deleteResizedImageWithMessageId -> messageId=" + messageId);
            return;
        }
        // Attachments are loaded by message id, and each goes through the same cache-prefix check
        // in deleteResizedImage.
        Attachment[] attachments = Attachment.getAttachmentsWithMessageId(context, messageId);
        if (attachments != null && attachments.length > 0) {
            for (Attachment attachment : attachments) {
                deleteResizedImage(attachment, context);
            }
        }
    }

    /**
     * Same lookup as deleteResizedImagesWithMessageId, but each attachment is checked against the
     * rotate folder of its own account key.
     */
    public static void deleteRotatedImagesWithMessageId(Context context, long messageId) {
        if (context == null || messageId <= 0) {
            LogUtils.w(TAG, "deleteResizedImageWithMessageId -> messageId=" + messageId);
            return;
        }

        Attachment[] attachments = Attachment.getAttachmentsWithMessageId(context, messageId);
        if (attachments != null && attachments.length > 0) {
            for (Attachment attachment : attachments) {
                deleteRotatedPicFile(context, attachment.getContentUri(), attachment.accountKey);
            }
        }
    }

    /**
     * An accountId of -1 or an empty uri string means there is nothing to check.
     */
    public static void deleteRotatedPicFile(Context context, String uriString, long accountId) {
        if (context == null || TextUtils.isEmpty(uriString) || accountId == -1) {
            return;
        }
        String rootDir = getRotatedImageDir(context, accountId);
        Uri uri = Uri.parse(uriString);
        String fileName = uri.getPath();
        File imageFile = new File(fileName);
        try {
            // The canonical path resolves ".." parts and symbolic links, so the prefix test sees
            // where the file really lies; if it can't be resolved, the IOException skips deletion.
            String realPath = imageFile.getCanonicalPath();
            if (!isImage(context, uri) || !realPath.startsWith(rootDir)) {
                return;
            }
            if (!imageFile.delete()) {
                LogUtils.w(TAG, "deleteRotatedPicFile -> failed to delete file");
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "isRotatedPicPath IOException");
        }
    }

    /**
     * Maps the overshoot ratio to a quality step: 1.05 gives 1, 1.15 gives 2, 1.3 gives 3, 1.8
     * gives 4, and from 2.0 up it is ratio times 3 truncated, so 2.5 gives 7.
     */
    private static int getScaleFactor(double sizeScale) {
        if (sizeScale < SCALE_FACTOR_1_1) {
            return SCALE_FACTOR_1;
        }
        if (sizeScale < SCALE_FACTOR_1_2) {
            return SCALE_FACTOR_2;
        }
        if (sizeScale < SCALE_FACTOR_1_5) {
            return SCALE_FACTOR_3;
        }
        if (sizeScale < SCALE_FACTOR_2_0) {
            return SCALE_FACTOR_4;
        }
        return (int) (sizeScale * SCALE_FACTOR_3_0);
    }

    /**
     * Get a resized uri of the image
     *
     * @param context   activity context
     * @param uri       the uri of the image to resize
     * @param quality   the extend quality of the image
     * @param size      the size of the image
     * @param accountId account id.
     * @return a resized uri of the image
     */
    public static Uri getResizedImageUri(Context context, Uri uri, int quality, long size,
            long accountId) {
        // Every invalid argument returns the input uri unchanged, so the result can always be used
        // in place of the source.
        if (uri == null || context == null || size <= 0 || accountId <= 0 || quality < QUALITY_LOW) {
            LogUtils.w(TAG, "getResizedImageUri -> uri= " + uri + ", size=" + size
                    + ", accountId=" + accountId + ", quality=" + quality);
            return uri;
        }
        Bitmap bitmap = null;
        try {
            // Both the target file and the decoded bitmap must exist before encoding; either
            // missing falls back to the input uri.
            File resizedImageFile = createResizeFile(uri, context, accountId);
            bitmap = getScaledBitmap(uri, quality, size, context);
            if (resizedImageFile == null || bitmap == null) {
                LogUtils.w(TAG, "getResizedImageUri -> failed to get the resized image uri");
                return uri;
            }
            // quality and size drive both the decode options and the byte target of the encode.
            boolean isImageSaved = compressBitmapToFile(bitmap, quality, size, resizedImageFile);
            // The bitmap is recycled once the bytes are written; uri changes only when the file
            // was saved.
            bitmap.recycle();
            if (isImageSaved) {
                uri = Uri.fromFile(resizedImageFile);
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the bitmap is freed if still alive and the input uri is
            // returned.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            System.gc();
            LogUtils.w(TAG, "getResizedImageUri ->bitmap is too large", e);
        } catch (SecurityException e) {
            LogUtils.w(TAG, "getResizedImageUri -> failed with SecurityException", e);
        } catch (Exception e) {
            LogUtils.w(TAG, "getResizedImageUri -> failed with Unknown exception");
        }
        return uri;
    }

    /**
     * Get a resized uri of an image attachment
     *
     * @param context    activity context
     * @param attachment attachment
     * @param quality    the extend quality of the image
     * @param size       the size of the image
     * @return a resized uri of the image
     */
    public static Uri getResizedAttachmentUri(Context context, Attachment attachment, int quality,
                                              long size) {
        // A missing attachment or content uri gives null, unlike the other bad inputs, which
        // return the parsed content uri.
        if (attachment == null || attachment.getContentUri() == null) {
            return null;
        }
        if (context == null || size <= 0 || quality < QUALITY_LOW) {
            LogUtils.w(TAG, "getResizedImageUri -> uri= " + attachment + ", size=" + size
                    + ", quality=" + quality);
            return Uri.parse(attachment.getContentUri());
        }
        Bitmap bitmap = null;
        Uri uri = Uri.parse(attachment.getContentUri());
        // The name is read from the content uri before any swap, so the resized file keeps the
        // attachment's name.
        String fileName = Utility.getFileName(context, uri);
        boolean isInternalAttachment = DataSecUtil.isInternalAttachment(context, attachment);
        // Internal attachments are decoded from their stored file path; from here on every failure
        // returns this file uri instead of the content uri.
        if (isInternalAttachment) {
            uri = Uri.fromFile(new File(attachment.getFilePath()));
        }
        try {
            File resizedImageFile = createCacheResizeFile(context, fileName);
            bitmap = getScaledBitmap(uri, quality, size, context);
            if (resizedImageFile == null || bitmap == null) {
                LogUtils.w(TAG, "getResizedImageUri -> failed to get the resized image uri");
                return uri;
            }
            boolean isImageSaved = compressBitmapToFile(bitmap, quality, size, resizedImageFile);
            bitmap.recycle();
            if (isImageSaved) {
                uri = Uri.fromFile(resizedImageFile);
            }
        } catch (OutOfMemoryError e) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            LogUtils.w(TAG, "getResizedImageUri ->bitmap is too large");
        } catch (SecurityException e) {
            LogUtils.w(TAG, "getResizedImageUri -> failed with exception", e.getMessage());
        } catch (Exception e) {
            LogUtils.w(TAG, "getResizedImageUri Unknown Exception");
        }
        return uri;
    }

    /**
     * Returns the input uri on null input or any failure, and on success the uri
     * HnUtils.getFileUri gives for the rotated file.
     */
    static Uri getRotatedImageUri(Context context, Uri uri, File rotatedFile, int orientation) {
        if (context == null || uri == null || rotatedFile == null) {
            return uri;
        }
        InputStream inputStream = null;
        FileOutputStream filesStream = null;
        OutputStream outputStream = null;
        Bitmap bitmap = null;
        try {
            // Opening the stream creates or truncates the output file before anything is decoded.
            filesStream = new FileOutputStream(rotatedFile);
            outputStream = new ByteArrayOutputStream();
            inputStream = context.getContentResolver().openInputStream(uri);
            // Decoded at full size with no sample options, so a large photo can end in the
            // OutOfMemoryError branch.
            Bitmap decoded = BitmapFactory.decodeStream(inputStream);
            if (decoded == null) {
                return uri;
            }
            // orientation is used directly as degrees, e.g. 90 turns the image a quarter
            // clockwise.
            bitmap = ImageUtil.rotateBitmap(decoded, orientation, false);
            // JPEG at quality 100 keeps the rotated copy close to the source; a failed encode
            // returns the input uri.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                return uri;
            }
            bitmap.recycle();
            ((ByteArrayOutputStream) outputStream).writeTo(filesStream);
            ((ByteArrayOutputStream) outputStream).flush();
            // Only reached after all bytes are in the file.
            uri = HnUtils.getFileUri(context, rotatedFile);
        } catch (OutOfMemoryError e) {
            LogUtils.w(TAG, "getRotatedImageUri->OutOfMemoryError");
        } catch (FileNotFoundException e) {
            LogUtils.w(TAG, "getRotatedImageUri->FileNotFoundException");
        } catch (IOException e) {
            LogUtils.w(TAG, "getRotatedImageUri->IOException");
        } finally {
            // Recycles the rotated bitmap on every early return or error, then closes all three
            // streams quietly.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(filesStream);
            IOUtils.closeQuietly(outputStream);
        }
        return uri;
    }

    /**
     * Example: a cache dir of /x and id 42 give /x/42/rotate.
     */
    private static String getRotatedImageDir(Context context, long databaseId) {
        StringBuilder logDir = new StringBuilder(CaptureImage.getCacheDirPath(context));
        logDir.append(File.separator).append(databaseId).append(File.separator)
                .append(ROTATED_DIR_NAME);
        return logDir.toString();
    }

    /**
     * Returns the scaled bitmap.
     *
     * @param uri     the image-based uri
     * @param quality extend quality of the image
     * @param size    the size of the image
     * @param context the context.
     * @return the bitmap of the uri.
     */
    private static Bitmap getScaledBitmap(Uri uri, int quality, long size, Context context) {
        // Returns null when the uri can't be opened or decoded; both resize methods treat null as
        // the signal to keep the source uri.
        InputStream inputStreamBitmap = null;
        Bitmap bitmap = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            inputStreamBitmap = contentResolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            setDecodeOptions(options, quality, size);
            bitmap = BitmapFactory.decodeStream(inputStreamBitmap,
                    null, options);
        } catch (FileNotFoundException | IllegalArgumentException e) {
            LogUtils.w(TAG, "getScaledBitmap ->Fail to getBitmap", e);
        } catch (Exception e) {
            LogUtils.w(TAG, "getScaledBitmap ->Fail to resize image", e);
        } finally {
            if (inputStreamBitmap != null) {
                try {
                    inputStreamBitmap.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "getScaledBitmap ->Fail to close inputStream", e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Show the progress dialog
     *
     * @param context        activity context
     * @param timeoutRunnale timeout runnable
     * @param messgeId       messge id
     * @return a ProgressDialog
     */
    public static ProgressDialog showProgressDialog(Context context, Runnable timeoutRunnale,
            int messgeId) {
        // The timeout runnable runs on the main handler after 15 seconds unless the caller removes
        // it; back and outside touches can't close the dialog, so closing it is left to the caller
        // or that runnable.
        HnUtils.getMainHandler().postDelayed(timeoutRunnale, 15000);
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(messgeId));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * isImage
     *
     * @param context The context.
     * @param uri     uri
     * @return is imageUri
     */
    public static boolean isImage(Context context, Uri uri) {
        if (context == null || uri == null) {
            LogUtils.w(TAG, "isImage -> uri= " + uri);
            return false;
        }
        String fileName = Utility.getFileName(context, uri);
        // HEIC files count as non-images where HnUtils reports no HEIF support, so they are
        // neither resized, rotated nor deleted by the image checks.
        if (HnUtils.isHeicFile(fileName) && !HnUtils.isHeifSupported()) {
            return false;
        }
        // An empty inferred mime type counts as not an image.
        String mimeType = AttachmentUtilities.inferMimeTypeForUri(context, uri);
        return !TextUtils.isEmpty(mimeType) && MimeUtility.matchesMimeType(mimeType, "image/*");
    }

    /**
     * isImageFileName
     *
     * @param fileName fileName
     * @return is image
     */
    public static boolean isImageFileName(String fileName) {
        return (!TextUtils.isEmpty(fileName))
                && MimeUtility.matchesMimeType(fileName, "image/*");
    }

    /**
     * True when the canonical form of filePath contains the account's rotate folder in lower case;
     * null context, empty path, accountId -1 or an IOException give false.
     */
    public static boolean isRotatedPicPath(Context context, String filePath, long accountId) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(filePath) || accountId == -1) {
            return false;
        }
        File file = new File(filePath);
        try {
            String realPath = file.getCanonicalPath();
            String rotateDir = getRotatedImageDir(context, accountId);
            return realPath.contains(rotateDir.toLowerCase(Locale.ENGLISH));
        } catch (IOException e) {
            LogUtils.w(TAG, "isRotatedPicPath IOException");
        }
        return false;
    }

    /**
     * set decode options according to quality and size of resize image
     *
     * @param options decode options
     * @param quality resize quality
     * @param size    resize size
     */
    private static void setDecodeOptions(BitmapFactory.Options options, int quality, long size) {
        // sample down one more step for every 40 MB of image size
        long oriDensity = 1;
        // Example: 100 MB gives 1 + 100 / 40 = 3, so quality 10 samples by 12, quality 30 by 6 and
        // quality 70 by 3.
        if (size >= 40L * M_TIMES) {
            oriDensity = 1 + size / (40L * M_TIMES);
        }
        // use the smaller pixel format for images of 10 MB and more
        if (size >= 10L * M_TIMES) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        // Any quality other than the three constants decodes at full size.
        options.inSampleSize = SCALE_FACTOR_1;
        // Below 40 MB the factors are plain: quality 10 decodes at a quarter of each side, quality
        // 30 at half.
        if (quality == QUALITY_LOW) {
            options.inSampleSize = (int) oriDensity * SCALE_FACTOR_4;
        } else if (quality == QUALITY_MID) {
            options.inSampleSize = (int) oriDensity * SCALE_FACTOR_2;
        } else if (quality == QUALITY_MAX) {
            options.inSampleSize = (int) oriDensity * SCALE_FACTOR_1;
            // Density scaling applies only when no sampling happens, i.e. files under 40 MB at
            // quality 70; larger files are already shrunk by the sample size.
            if (options.inSampleSize == SCALE_FACTOR_1) {
                // extend the density of standard resized image
                options.inScaled = true;
                options.inDensity = 100;
                options.inTargetDensity = (int) (100 * EXTEND_BITMAP_COEFFICIENT);
            }
        }
    }

    /**
     * Runs the orientation fix off the main thread, changes the given uri list in place and hands
     * that same list to the callback.
     */
    public static class LoadRotatedImageTask extends AsyncTask<Void, Void, ArrayList<Uri>> {
        private ImageUtil.LoadRotatedImageTaskCallback callback;

        private Context context;

        /**
         * Passed back untouched with the result so the caller can match it to its request.
         */
        private int position;

        private long accountId;

        /**
         * The caller's own list; processOrientationChangedImages replaces its entries by index.
         */
        private volatile ArrayList<Uri> uris;

        public LoadRotatedImageTask(Context context, int index, long databaseId,
                ArrayList<Uri> uriList, ImageUtil.LoadRotatedImageTaskCallback imageCallBack) {
            this.context = context;
            this.position = index;
            this.accountId = databaseId;
            this.uris = uriList;
            this.callback = imageCallBack;
        }

        @Override
        protected ArrayList<Uri> doInBackground(Void... unused) {
            // Runs on a worker thread; queries and bitmap work here block no UI.
            processOrientationChangedImages(context, uris, accountId);
            return uris;
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> newUris) {
            super.onPostExecute(newUris);
            LogUtils.w(TAG, "LoadRotatedImageTask completed");
            // Runs on the main thread; callback is used without a null check, so it must be set.
            this.callback.onImagesRotated(newUris, position);
        }

        /**
         * When task is cancelled.
         */
        @Override
        protected void onCancelled() {
            // A cancelled task gets this instead of onPostExecute, so the callback receives one of
            // its two calls.
            super.onCancelled();
            this.callback.onCancelled();
        }

        private void processOrientationChangedImages(Context context, ArrayList<Uri> localUris,
                                                     long localDataId) {
            LogUtils.i(TAG, "processOrientationChangedImage start size :%s", localUris.size());
            String[] localColumn = {MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor cursor = null;
            // A copy is iterated so indexes stay stable while entries of localUris are replaced;
            // the list size never changes.
            List<Uri> imageUriLis = new ArrayList<>();
            imageUriLis.addAll(localUris);
            for (int i = 0; i < imageUriLis.size(); i++) {
                Uri uri = imageUriLis.get(i);
                if (!ImageUtil.isImage(context, uri)) {
                    continue;
                }
                try {
                    // Column indexes 0, 1 and 2 below follow localColumn order: id, display name,
                    // orientation; a null or empty cursor leaves the entry as it is.
                    cursor = context.getContentResolver().query(uri, localColumn, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int orientation = cursor.getInt(2);
                        // An orientation of 0 needs no rotated copy.
                        if (0 != orientation) {
                            // The uri is rebuilt from the MediaStore id so decoding reads the
                            // external media item.
                            uri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    cursor.getLong(0));
                            File rotateFile = ImageUtil.createRotatedFile(context,
                                    cursor.getString(1), localDataId);
                            // If rotation fails, getRotatedImageUri returns this MediaStore uri,
                            // which still replaces the entry.
                            uri = ImageUtil.getRotatedImageUri(context, uri, rotateFile,
                                    orientation);
                            localUris.set(i, uri);
                            LogUtils.i(TAG, "set rotatedImage,index = " + i + "orientation:" + orientation);
                        }
                    }

                } finally {
                    // Closed each pass before the next query reuses the variable.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            LogUtils.i(TAG, "processOrientationChangedImage end size :%s", localUris.size());
        }
    }

    /**
     * This callback interface allow the caller to be notified of rotated images completed
     */
    public interface LoadRotatedImageTaskCallback {
        /**
         * Gets the same list the task was built with, rotated entries replaced, plus the position
         * given to the constructor; called on the main thread.
         */
        void onImagesRotated(ArrayList<Uri> uris, int position);

        /**
         * Called in place of onImagesRotated when the task is cancelled.
         */
        void onCancelled();
    }
}
