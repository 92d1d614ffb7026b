package com.hihonor.email.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.TextUtilities;
import com.android.mail.preferences.AccountPreferences;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Supports html signature load and save together with the inline signature images
 */
public class RichSignatureHelper {

    /**
     * Finds img tags. Each matched tag's text is then rescanned with SRC_ATTR_PATTERN, so every
     * quoted src inside it is visited.
     */
    private static final Pattern IMG_TAG_PATTERN = Pattern.compile(
            "<img\\s+.*src\\s*=\\s*\"([^\"]+)\".*>",
            Pattern.CASE_INSENSITIVE);

    /**
     * Group 2 is the quoted src value. Group 1 holds "src" plus any spaces before '='.
     */
    private static final Pattern SRC_ATTR_PATTERN = Pattern.compile("(src\\s*)=\\s*\"([^\"]+)\"",
            Pattern.CASE_INSENSITIVE);

    private static final String TAG = "RichSignatureHelper";

    private static final AtomicLong SIGNATURE_NAME_SEQUENCE = new AtomicLong();

    private RichSignatureHelper() {
    }

    /**
     * Clear the temporary signature image directory
     *
     * @param context The context of the application
     * @param account The account info corresponding to the signature image
     */
    public static void clearTempSignatureDir(Context context, Account account) {
        // A null context or account makes this a no-op.
        if (account == null || context == null) {
            LogUtils.w(TAG, "cleanPhotoCacheFile account == null");
            return;
        }
        // Only this account's temp_signature folder is removed; saved signature images are kept.
        File tempSignatureFile = getTempSignatureDir(context,
                account.id);
        if (tempSignatureFile.exists() && tempSignatureFile.isDirectory()) {
            try {
                FileUtils.deleteDirectory(tempSignatureFile);
            } catch (IOException e) {
                LogUtils.e(TAG, "cleanPhotoCacheFile deleteDirectory exception");
            }
        }
    }

    /**
     * Create a temporary file to cache the new signature image,
     * then the generated file can be used to copy the selected image when the user modifies
     * the signature
     *
     * @param context The context of the application
     * @param account The account info corresponding to the signature image
     * @return Return the temporary file to be used
     */
    public static Optional<File> createTempSignatureFile(Context context, Account account) {
        if (account == null || context == null) {
            LogUtils.w(TAG, "createPhotoCacheFile account == null");
            return Optional.empty();
        }
        File tempSignatureFile = getTempSignatureDir(context, account.id);
        // A plain file with this name does not count as the folder. mkdir creates only the last
        // path level.
        if (!tempSignatureFile.exists() || !tempSignatureFile.isDirectory()) {
            if (!tempSignatureFile.mkdir()) {
                LogUtils.w(TAG, "create signature directory fail");
                return Optional.empty();
            }
            LogUtils.d(TAG, "create signature directory success");
        }
        // The returned file is not created here; only its parent folder is ensured. The name comes
        // from the current millisecond.
        String photoFileName = generateSignatureFileName();
        return Optional.of(new File(tempSignatureFile, photoFileName));
    }

    /**
     * Delete all signature images of the account (including the images saved to the legacy
     * database directory and the images saved to the external directory)
     *
     * @param context   The context of the application
     * @param accountId The account ID that needs to be deleted
     */
    public static void deleteAllSignatureImages(Context context, long accountId) {
        // A null context makes this a no-op. The legacy database-path folder and the external
        // signature folder are both removed, and a failure on the first does not stop the second.
        if (context == null) {
            return;
        }
        File oldSignatureFolder = getLegacyDatabaseDir(context, accountId);
        if (oldSignatureFolder.exists() && oldSignatureFolder.isDirectory()) {
            try {
                FileUtils.deleteDirectory(oldSignatureFolder);
            } catch (IOException e) {
                LogUtils.e(TAG, "deleteAllSignatureImageAtt delete account signature image(old)"
                        + " failed");
            }
        }
        File newSignatureFolder = getSignatureDir(context, accountId);
        if (newSignatureFolder.exists() && newSignatureFolder.isDirectory()) {
            try {
                FileUtils.deleteDirectory(newSignatureFolder);
            } catch (IOException e) {
                LogUtils.e(TAG, "deleteAllSignatureImageAtt delete account signature image(new)"
                        + " failed");
            }
        }
    }

    /**
     * Delete unused image files
     *
     * @param context        The context of the application
     * @param accountId      The account ID that needs to be deleted
     * @param attachmentList The list of images need to be saved in the signature
     */
    private static void deleteUselessSignatureFiles(Context context, long accountId,
            ArrayList<String> attachmentList) {
        File signatureDir = getSignatureDir(context, accountId);
        // Nothing is deleted when the list is null or the signature folder is missing.
        if (attachmentList == null || !signatureDir.exists() || !signatureDir.isDirectory()) {
            return;
        }
        String[] strArr = signatureDir.list();
        // Every file in the folder is compared against the list of kept images.
        if (strArr == null) {
            return;
        }
        for (int i = 0; i < strArr.length; i++) {
            File oneSignatureImage = new File(signatureDir, strArr[i]);
            if (oneSignatureImage.exists() && !oneSignatureImage.isDirectory()) {
                // Kept images are matched by content Uri string, the same form
                // saveSignatureImageToLocal returns. A file whose Uri is not in the list is
                // deleted.
                Uri uri = HnUtils.getFileUri(context, oneSignatureImage);
                String imagePath = uri.toString();
                if (!attachmentList.contains(imagePath)) {
                    LogUtils.i(TAG, "delete useless file " + oneSignatureImage.getAbsolutePath());
                    if (!oneSignatureImage.delete()) {
                        LogUtils.w(TAG, "deleteUselessSignatureCache delete failed");
                    }
                }
            }
        }
    }

    /**
     * Remove the tags in HTML
     *
     * @param html Original input HTML text
     * @return html not contain tags
     */
    public static String getHtmlContentWithoutBody(String html) {
        String content = "";

        // Null or empty input gives an empty string without calling the converter.
        if (TextUtils.isEmpty(html)) {
            LogUtils.w(TAG, "getHtmlContentWithoutBody-->html is empty");
            return content;
        }

        content = TextUtilities.htmlToText(html);
        return content;
    }

    /**
     * Process signature content (file name to path)
     *
     * @param context           The context of the application
     * @param account           The object contains account information
     * @return the signature content with image path
     */
    public static String getImageSignatureWithLocalPath(Context context, Account account) {
        if (context == null || account == null) {
            LogUtils.w(TAG, "getImageSignatureWithLocalPath->content == null or "
                    + "account == null,direct return");
            return "";
        }
        // The stored signature refers to images as "cid:<name>". This turns them back into local
        // Uris for display.
        String imageSignature = account.getSignature();
        if (TextUtils.isEmpty(imageSignature)) {
            LogUtils.w(TAG, "getImageSignatureWithLocalPath->imageSignature is empty,"
                    + "direct return");
            return "";
        }
        LogUtils.d(TAG, "getImageSignatureWithLocalPath->imageSignature: " + imageSignature);
        long accountId = account.id;
        AccountPreferences accPreference = new AccountPreferences(context, account.getEmailAddress());
        // The key list is "@"-joined names with a leading "@". For example, "@a@b" splits into "",
        // "a" and "b", and the empty first entry is skipped.
        String[] strArr = accPreference.getSignatureInlineImageKey().split("@");
        for (String imageName : strArr) {
            if (!TextUtils.isEmpty(imageName)) {
                String path = "cid:" + imageName;
                // Images are stored as the key name plus ".jpg", so "cid:a" maps to file "a.jpg"
                // in the signature folder.
                String filename = imageName + ".jpg";
                // getSignatureImageUri may move a legacy file into place before building the Uri.
                String localPath = getSignatureImageUri(context, accountId, filename).toString();
                imageSignature = imageSignature.replace(path, localPath);
            }
        }
        String wrapper = "<div title=\"hw_signature\">" + imageSignature + "</div>";
        return wrapper;
    }

    /**
     * Get the file size which return 0 if it's not exist
     *
     * @param context  The context of the application
     * @param filename The filename of the file which want to get the size
     * @return the file size
     */
    private static long getAttachmentSize(Context context, long accountId, String filename) {
        // A missing file reports size 0 instead of failing.
        File file = getSignatureFile(context, accountId, filename);
        if (file.exists()) {
            long attachmentSize = file.length();
            return attachmentSize;
        }
        long defaultSize = 0L;
        return defaultSize;
    }

    /**
     * Get the legacy signature image save path, for more details please refer
     * to {@link Context#getDatabasePath(String)}
     *
     * @param context   The context of the application
     * @param accountId The ID of the account that needs to be deleted
     * @return The legacy signature save file path
     */
    private static File getLegacyDatabaseDir(Context context, long accountId) {
        // The legacy folder is named by the account id under the app database path, e.g. id 7
        // gives a folder named "7" there.
        File file = context
                .getDatabasePath(Long.toString(accountId));
        return file;
    }

    /**
     * Get the legacy signature image file saved in the database path
     *
     * @param context  The context of the application
     * @param filename The filename
     * @return Return the legacy signature image file saved previously
     */
    private static File getLegacyDatabaseFile(Context context, long accountId,
            String filename) {
        return new File(getLegacyDatabaseDir(context, accountId), filename);
    }

    /**
     * Convert path to image name
     *
     * @return the image name without suffix
     */
    private static String getImageNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // The name is the text between the last separator and the first ".jpg". For example,
        // ".../signature/abc.jpg" gives "abc".
        int imageSuffixStartPos = path.indexOf(".jpg");
        int imageNameStartPos = path.lastIndexOf(File.separator) + 1;
        // Returns "" when no ".jpg" follows the last separator.
        if (imageNameStartPos < 0 || imageSuffixStartPos < imageNameStartPos
                || imageSuffixStartPos > path.length()) {
            return "";
        }
        String imageName = path.substring(imageNameStartPos, imageSuffixStartPos);
        return imageName;
    }

    /**
     * The signature html of the editor page (its whole document) as it is saved: the body's
     * content, as the send reads its page, without the hw_signature div that
     * getImageSignatureWithLocalPath put around it (else each save would add one), or "" when
     * that holds no text and no picture.
     */
    public static String normalizeSignatureHtml(String html) {
        String content = TextUtilities.processHtml(html)
                .replaceFirst("(?s)^<div title=\"hw_signature\">(.*)</div>$", "$1");
        return getSignatureContent(content).isEmpty() && !IMG_TAG_PATTERN.matcher(content).find() ? "" : content;
    }

    /**
     * Remove tags and white space of signatures
     *
     * @return signatureString content of the signature
     */
    public static String getSignatureContent(String signatureString) {
        String signature = "";
        // Null or empty input gives an empty string without calling the converter.
        if (TextUtils.isEmpty(signatureString)) {
            LogUtils.w(TAG, "getSignatureContent-->html is empty direct return");
            return signature;
        }

        signature = TextUtilities.htmlToText(signatureString);

        return signature;
    }

    /**
     * Migrate images saved in the private database directory to the new address
     *
     * @param context   The context of the application
     * @param accountId The ID of the account that needs to be logged in
     * @return Return the new signature folder
     */
    private static Optional<File> migrateDatabaseSignatureDir(Context context, long accountId) {
        // The new folder is made first, so a missing legacy folder still yields a usable
        // destination.
        File signatureFolderAfter10 = getSignatureDir(context, accountId);
        if (!signatureFolderAfter10.exists() || !signatureFolderAfter10.isDirectory()) {
            if (!signatureFolderAfter10.mkdirs()) {
                LogUtils.w(TAG, "mkdirs failed");
                return Optional.empty();
            }
        }
        File signatureFolderBefore10 = context
                .getDatabasePath(Long.toString(accountId));
        // Legacy images are copied before the old folder is removed. If the copy throws, the old
        // folder stays in place and the new folder is still returned.
        if (signatureFolderBefore10.exists() && signatureFolderBefore10.isDirectory()) {
            try {
                FileUtils.copyDirectory(signatureFolderBefore10, signatureFolderAfter10);
                FileUtils.deleteDirectory(signatureFolderBefore10);
            } catch (IOException e) {
                LogUtils.e(TAG, "getDataBaseSignatureDir copyDirectory IOException");
            }
        }
        return Optional.of(signatureFolderAfter10);
    }

    /**
     * Get the folder where the signature image stores
     *
     * @param context The context of the application
     * @return the signature attachment cache folder
     */
    private static File getSignatureDir(Context context, long accountId) {
        // Resolves to "signature" inside the account's external files folder.
        File signatureDirAfterVersion10 = getExternalSignatureFile(context,
                accountId, "signature");
        return signatureDirAfterVersion10;
    }

    /**
     * Get the new signature images save path
     *
     * @param context   The context of the application
     * @param accountId The ID of the account that needs to be logged in
     * @param fileName  File name that want to get
     * @return the file under the account's external files directory
     */
    private static File getExternalSignatureFile(Context context, long accountId, String fileName) {
        // The external type folder is named by the account id, which keeps each account's images
        // apart.
        return new File(context.getExternalFilesDir(Long.toString(accountId)), fileName);
    }

    /**
     * Obtain signature image files from the signature storage directory
     *
     * @param context  The context of the application
     * @param fileName The name of the image to be retrieved
     * @return Return the signature image file
     */
    private static File getSignatureFile(Context context, long accountId, String fileName) {
        File file = getSignatureDir(context, accountId);
        // When the signature folder cannot be made, this falls back to the account's external
        // files folder itself, so the caller always receives a File.
        if (ensureDirectory(file)) {
            return new File(file, fileName);
        }
        LogUtils.w(TAG, "unexpected file path");
        return new File(context.getExternalFilesDir(Long.toString(accountId)),
                fileName);
    }

    /**
     * Check whether the directory meet requirements, mkdir if it's do not exist
     *
     * @param directory The directory to be checked
     * @return Return the judgment results, true to meet the conditions, otherwise false
     */
    private static boolean ensureDirectory(File directory) {
        // mkdir creates only the last level. False means the directory neither exists nor could be
        // made.
        if ((directory.exists() && directory.isDirectory()) || directory.mkdir()) {
            return true;
        }
        LogUtils.w(TAG, "cannot create current directory");
        return false;
    }

    /**
     * Generate signature image file names starting with "com_android_email_Account_signature_"
     *
     * @return signature image file name
     */
    private static final String generateSignatureFileName() {
        StringBuilder photoName = new StringBuilder();
        photoName.append("com_android_email_Account_signature_");
        // The millisecond timestamp plus a sequence number keeps names distinct between and
        // within saves. The ".jpg" suffix is what getImageNameFromPath and the "@" key list rely on.
        photoName.append(System.currentTimeMillis());
        photoName.append("_");
        photoName.append(SIGNATURE_NAME_SEQUENCE.getAndIncrement());
        photoName.append(".jpg");
        return photoName.toString();
    }

    /**
     * Get the signature image file Uri, if the image does not exist, try to move the previous
     * signature image to the new location
     *
     * @param context   The context of the application
     * @param accountId The uique id of the account that the signature belongs to
     * @param fileName  The name of the image file
     * @return Return the new Uri of the signature image
     */
    private static Uri getSignatureImageUri(Context context, long accountId, String fileName) {
        File file = getSignatureFile(context, accountId, fileName);
        // Only a missing file triggers migration. The Uri is built whether or not a legacy file
        // was found.
        if (!file.exists()) {
            moveLegacyFile(context, file, accountId, fileName);
        }
        return HnUtils.getFileUri(context, file);
    }

    /**
     * Get the temporary signature save signature images directory
     *
     * @param context The context of the application
     * @return The temporary signature save image file directory
     */
    private static File getTempSignatureDir(Context context, long accountId) {
        return getExternalSignatureFile(context,
                accountId, "temp_signature");
    }

    /**
     * Loading the attachment files stored in the internal directory
     * when sending and receiving emails
     *
     * @param context The context of the application
     * @param uri     The address of the attachment, which can be any address
     * @param accountId  The unique id of the account that the signature belongs to
     * @return AttachmentInfo
     */
    private static EmailContent.Attachment buildSignatureAttachment(Context context, Uri uri,
            long accountId, String filename) {
        // Returns null when the context or uri is missing.
        if (context == null || uri == null) {
            LogUtils.w(TAG, "loadSignatureImageAttachmentInfo->"
                    + "context == null or uri == null direct return");
            return null;
        }
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.fileName = filename;
        attachment.contentUri = uri.toString();
        String mimeType = null;
        try {
            // The mime type comes from the content resolver first. If that gives nothing, it is
            // inferred from the file name.
            mimeType = AttachmentUtilities.getMimeTypeFromUri(context, uri);
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "loadAttachmentInfo-> " + e.getMessage());
        }
        if (TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(filename)) {
            mimeType = AttachmentUtilities.inferMimeType(filename, "");
        }
        attachment.mimeType = mimeType;
        long len = getAttachmentSize(context, accountId, filename);
        // The filename must contain a dot, or substring throws. The name is the text before the
        // first dot, e.g. "abc.jpg" gives "abc".
        attachment.displayName = filename.substring(0, filename.indexOf("."));
        // The file length is narrowed to int for both size fields.
        attachment.size = (int) len;
        attachment.downloadedSize = (int) len;
        attachment.state = 0;
        attachment.flags = 3;
        return attachment;
    }

    /**
     * Move the signature image to the new signature directory
     *
     * @param context    The context of the application
     * @param targetFile The file to be moved to
     * @param accountId  The unique id of the account that the signature belongs to
     * @param filename   The name of the file that want to move
     */
    private static void moveLegacyFile(Context context, File targetFile, long accountId,
            String filename) {
        // copyFile runs before the delete, so a failed copy keeps the legacy file.
        File oldFile = getLegacyDatabaseFile(context, accountId, filename);
        if (oldFile.exists()) {
            try {
                FileUtils.copyFile(oldFile, targetFile);
                oldFile.delete();
            } catch (IOException e) {
                LogUtils.e(TAG, "cannot move the file to new path");
            }
        } else {
            LogUtils.w(TAG, "the file is not exist");
        }
    }

    /**
     * Save signature information to database
     *
     * @param context     The context of the application
     * @param account     object contains the account information
     * @param htmlContent the signature html content
     * @return the signature html content with local image paths
     */
    public static String saveSignatureTemplate(Context context, Account account,
            String htmlContent) {
        if (context == null || account == null) {
            LogUtils.w(TAG, "saveSignatureTemplate-->context == null or "
                    + "account == null direct return ");
            return "";
        }
        if (TextUtils.isEmpty(htmlContent)) {
            LogUtils.w(TAG, "saveSignatureTemplate-->html is empty");
            // Empty html is processed as an empty signature.
            htmlContent = "";
        }

        Map imageMap = new HashMap();
        Matcher matcher = IMG_TAG_PATTERN.matcher(htmlContent);
        ArrayList<String> imageList = new ArrayList<>();
        long accountId = account.id;
        // Every src not starting with "http" (which also covers https) is copied into the
        // signature folder. Web images stay as links.
        while (matcher.find()) {
            Matcher attributeMatch = SRC_ATTR_PATTERN.matcher(matcher.group());
            while (attributeMatch.find()) {
                String attr = attributeMatch.group(2);
                String attrLowercase = attr.toLowerCase(Locale.ENGLISH);
                if (!attrLowercase.startsWith("http")) {
                    // A failed copy returns "", and that empty path is still mapped and listed.
                    String path = saveSignatureImageToLocal(context, accountId, attr);
                    imageMap.put(attr, path);
                    imageList.add(path);
                }
            }
        }
        // The key list is written from the local Uris before the html is rewritten.
        saveSignatureInlineImageKeys(context, account, imageList);
        // Each source path is replaced by its local Uri, so the returned html shows the copied
        // images.
        Iterator iterator = imageMap.keySet().iterator();
        while (iterator.hasNext()) {
            String originPath = (String) iterator.next();
            String newPath = (String) imageMap.get(originPath);
            htmlContent = htmlContent.replace(originPath, newPath);
        }
        // The stored copy uses cid references instead. The returned html keeps the local Uris.
        saveSignatureContent(context, account, htmlContent, imageList);
        // Runs after saving with the kept Uris, so images dropped from earlier saves are removed.
        deleteUselessSignatureFiles(context, accountId, imageList);
        EmailBigDataReport.reportFormatted(1150, "");
        return htmlContent;
    }

    /**
     * Save the file information in the signature into xml, using account as the key
     *
     * @param context        The context of the application
     * @param account        The account info
     * @param attachmentList The list of the signature images
     */
    private static void saveSignatureInlineImageKeys(Context context, Account account,
            ArrayList<String> attachmentList) {
        // An empty or null list writes nothing.
        if (attachmentList == null || attachmentList.size() == 0) {
            LogUtils.w(TAG, "saveSignatureAttListToXml--> attachmentList is null direct return");
            return;
        }
        String attlistString = "";
        int n = attachmentList.size();
        for (int i = 0; i < n; i++) {
            String path = attachmentList.get(i);
            String name = getImageNameFromPath(path);
            // Each name gets a leading "@", e.g. names a and b give "@a@b". Readers split on "@"
            // and skip the empty first entry.
            attlistString = attlistString + "@" + name;
        }
        AccountPreferences accPreference = new AccountPreferences(context,
                account.getEmailAddress());
        LogUtils.d(TAG, "setSignatureInlineImageKey->attlistString: " + attlistString);
        accPreference.setSignatureInlineImageKey(attlistString);
    }

    /**
     * Change file name to path
     *
     * @param context           The context of the application
     * @param account           The account object
     * @param signature         the signature html content
     * @param attachmentList    the attlist of the signature
     */
    private static void saveSignatureContent(Context context, Account account,
            String signature, ArrayList<String> attachmentList) {
        int size = attachmentList.size();
        for (int i = 0; i < size; i++) {
            String path = attachmentList.get(i);
            // Images that failed to save have an empty path and nothing to replace
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            // A local Uri becomes "cid:" plus its file name without ".jpg", the form
            // getImageSignatureWithLocalPath reverses.
            String path_cid = "cid:" + getImageNameFromPath(path);
            signature = signature.replace(path, path_cid);
        }
        LogUtils.d(TAG, "saveSignatureContentToXml->signature: " + signature);
        ContentValues values = new ContentValues();
        values.put("signature",
                signature);
        // Only the signature column is written to the account.
        account.update(context, values);
    }

    /**
     * Save the signature image attachment locally
     *
     * @param context           The context of the application
     * @param accountId         The ID of the account that needs to be deleted
     * @param attPath           The Uri address of the picture
     * @return The result of signature file
     */
    private static String saveSignatureImageToLocal(Context context, long accountId,
            String attPath) {
        if (TextUtils.isEmpty(attPath) || context == null) {
            LogUtils.w(TAG, "saveSignatureImagAtt--> attPath is null or "
                    + "context == null direct return");
            return "";
        }
        Uri selectedPhotoUri = Uri.parse(attPath);
        try (InputStream in = context.getContentResolver()
                    .openInputStream(selectedPhotoUri)) {
            // Legacy images are migrated into the new folder on every image save, before the
            // target file is created.
            Optional<File> directoryOptional = migrateDatabaseSignatureDir(context, accountId);
            if (!directoryOptional.isPresent()) {
                LogUtils.w(TAG, "the directory is not exist");
                return "";
            }
            File directory = directoryOptional.get();
            if (!directory.exists() || !directory.isDirectory()) {
                return "";
            }
            String distPhoto = "";
            String filename = generateSignatureFileName();
            File tragetFile = getSignatureFile(context, accountId,
                    filename);
            try (OutputStream out = new FileOutputStream(tragetFile)) {
                HnUtils.copyStreamToFile(in, out);
            }
            // Returns the content Uri string, not a file path. deleteUselessSignatureFiles
            // compares these same strings.
            distPhoto = HnUtils.getFileUri(context, tragetFile)
                    .toString();
            return distPhoto;
        } catch (IOException e) {
            LogUtils.e(TAG, "saveSignatureImagAttToLocal-->IOException");
            return "";
        }
    }

    /**
     * Get image attachments that need to be sent from the signature content for background
     * processing
     *
     * @param context          The context of the application
     * @param account          The account object
     * @param attachments      The list of file that need to deal with
     * @param signatureContent The signature content of the account
     */
    public static void updateInlineAttachmentsFromSignature(Context context, Account account,
            ArrayList<EmailContent.Attachment> attachments, String signatureContent) {
        if (context == null || account == null || attachments == null) {
            LogUtils.w(TAG, "updateInlineAttFromSignature--->context == null or"
                    + " account == null or attachments == null direct return");
            return;
        }
        if (TextUtils.isEmpty(signatureContent)) {
            LogUtils.w(TAG, "updateInlineAttFromSignature--->signatureContent is empty");
            signatureContent = "";
        }
        LogUtils.d(TAG, "updateInlineAttFromSignature->account.getSignature: "
                + account.getSignature() + " signatureContent: " + signatureContent);
        // The list is cleared first. On return it holds only key-list images that also appear in
        // signatureContent; the early return above leaves it untouched.
        attachments.clear();
        String attlistString = new AccountPreferences(context, account.getEmailAddress())
                .getSignatureInlineImageKey();
        LogUtils.d(TAG, "updateInlineAttFromSignature->getSignatureInlineImageKey: "
                + attlistString);
        String[] attNameArr = attlistString.split("@");
        for (String testAttName : attNameArr) {
            if (!TextUtils.isEmpty(testAttName)) {
                String filename = testAttName + ".jpg";
                Uri imageUri = getSignatureImageUri(context, account.id, filename);
                // Images removed from the signature content are skipped even when still listed in
                // preferences.
                if (signatureContent.contains(imageUri.toString())) {
                    EmailContent.Attachment attachment =
                            buildSignatureAttachment(context, imageUri, account.id, filename);
                    attachments.add(attachment);
                }
            }
        }
    }
}
