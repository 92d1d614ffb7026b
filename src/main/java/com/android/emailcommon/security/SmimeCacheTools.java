/*
 * Saves a received S/MIME message in a temporary file and later moves it into the S/MIME content
 * provider. cacheMessage writes the string to a new temporary file, then records the file's path
 * on the Message and sets flagLoaded to 1. storeCachedMessageToProvider reads that path, copies
 * the file to the provider under the message's id, and then deletes the file and clears the path.
 * smimeCachePath is the only link between the two steps, so the same Message object must carry it
 * from the first call to the second.
 */
package com.android.emailcommon.security;

import android.content.ContentResolver;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Implements S/MIME Cache functions.
 */
public final class SmimeCacheTools {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private SmimeCacheTools() {
    }

    /**
     * Cache the received S/MIME data in a temporary file
     */
    public static void cacheMessage(final String mimeMessage, final Message message)
            throws MessagingException {
        final File tempFile = writeTempFile(mimeMessage);
        // This is reached only after writeTempFile returns, so an IOException leaves the Message
        // unchanged.
        message.flagLoaded = 1;
        message.smimeCachePath = tempFile.getPath();
    }

    /**
     * Write the data to a temporary file
     */
    private static File writeTempFile(final String mimeMessage) throws MessagingException {
        File tempFile = null;
        FileOutputStream out = null;
        try {
            // createTempFile puts a unique generated part between the prefix and the suffix, so
            // each call makes a new file.
            tempFile = File.createTempFile("smime-message", ".cache", TempDirectory.getTempDirectory());
            // With ownerOnly set to true, only this app's user may read the file.
            tempFile.setReadable(true, true);
            if (!tempFile.setWritable(true, true)) {
                LogUtils.w("HnEmailTag", "setWritable failed");
            } else {
                out = new FileOutputStream(tempFile);
                IOUtils.write(mimeMessage, out);
            }
        } catch (IOException e) {
            // Removes a partly written file, so a failed write leaves nothing behind.
            if (tempFile != null && tempFile.exists() && !tempFile.delete()) {
                LogUtils.w("SmimeCacheTools", "Not able to delete file " + tempFile.getName());
            }
            throw new MessagingException("Failed to store cached smime message", e);
        } finally {
            // closeQuietly accepts null, which covers the path where the stream was never opened.
            IOUtils.closeQuietly(out);
        }
        return tempFile;
    }

    /**
     * Copy the single file to content provider
     */
    public static void storeCachedMessageToProvider(final ContentResolver contentResolver,
            final Message localMessage) {
        // With either argument null there is nothing to copy to or from.
        if (contentResolver == null || localMessage == null) {
            LogUtils.w("SmimeCacheTools", "storeCachedMessageToContentProvider->"
                    + "contentResolver or localMessage is null and return");
            return;
        }
        if (localMessage.smimeCachePath == null) {
            IOUtils.closeQuietly((InputStream) null);
            IOUtils.closeQuietly((OutputStream) null);
            return;
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            final File tempFile = new File(localMessage.smimeCachePath);
            in = new FileInputStream(tempFile);
            // The provider looks up the message by its id through this URI.
            out = contentResolver.openOutputStream(SmimeUtilities.getMessageUri(localMessage.id));
            if (out == null) {
                return;
            }
            IOUtils.copy(in, out);
            // Deleting the file and clearing the path happen only when an output stream opens and
            // opening and copying raise no IOException. Otherwise both remain for a later call.
            if (!tempFile.delete()) {
                LogUtils.w("SmimeCacheTools", "Not able to delete file " + tempFile.getName());
            }
            localMessage.smimeCachePath = null;
        } catch (IOException e) {
            // The error is logged and not rethrown, so a caller can only see the failure by
            // finding that smimeCachePath is still set.
            LogUtils.w("SmimeCacheTools", "Failed to store cached message to SMIME content provider" + e);
        } finally {
            // This also runs after the early return at a null output stream, so the input stream
            // is still closed.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }
}
