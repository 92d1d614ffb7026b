/*
 * Supplies an attachment's bytes from a content URI through the context's content resolver and
 * writes them to an output stream as CRLF-wrapped base64. writeTo opens a fresh stream via
 * getInputStream and pipes it through an encoder that leaves the caller's stream open. Its finally
 * block then closes both streams.
 */
package com.android.email.mail.internet;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Attachment body backed by a content URI. When written out, the content is streamed as base64
 * instead of being loaded into memory first.
 */
public class AttachmentBinaryBody implements Body {
    private final Context mContext;
    private final Uri mUri;

    public AttachmentBinaryBody(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            // Each call opens a new stream that the caller must close; writeTo closes the one it
            // opens itself.
            return mContext.getContentResolver().openInputStream(mUri);
        } catch (IOException ioe) {
            throw new MessagingException("Unable to open body", ioe);
        } catch (SecurityException e) {
            // Permission failures also become MessagingException, naming the URI authority so the
            // denied provider shows in the message.
            throw new MessagingException("Permission Denial: " + mUri.getAuthority(), e);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        // Both start as null so the finally block can tell which streams were actually opened.
        InputStream in = null;
        Base64OutputStream base64Out = null;
        try {
            in = getInputStream();
            // The content resolver may hand back no stream at all
            if (in == null) {
                LogUtils.w("AttachmentBinaryBody", "writeTo: InputStream is null, return directly!");
                return;
            }
            // NO_CLOSE keeps out open when the encoder is closed, since the caller still owns it.
            base64Out = new Base64OutputStream(out, Base64.CRLF | Base64.NO_CLOSE);
            IOUtils.copy(in, base64Out);
        } catch (MessagingException me) {
            // Failures are logged and passed on, so callers learn that output stopped early.
            LogUtils.e("AttachmentBinaryBody", "unable to write attachment: " + me.getMessage());
            throw me;
        } catch (IOException e) {
            LogUtils.e("AttachmentBinaryBody", "unable to write attachment: " + e.getMessage());
            throw e;
        } catch (Exception e) {
            LogUtils.e("AttachmentBinaryBody", "unable to write attachment unknown exception: " , e);
        } finally {
            if (base64Out != null) {
                try {
                    // Closing the encoder first writes out any buffered final base64 group and
                    // padding before the input is released.
                    base64Out.close();
                } catch (IOException e) {
                    LogUtils.w("AttachmentBinaryBody", e.toString());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.w("AttachmentBinaryBody", e.toString());
                }
            }
        }
    }
}
