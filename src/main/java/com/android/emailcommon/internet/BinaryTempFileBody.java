package com.android.emailcommon.internet;

import android.util.Base64;
import android.util.Base64OutputStream;

import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.MessagingException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A body whose decoded bytes sit in a temporary file. {@link #writeTo} encodes them again with
 * the transfer encoding given at construction. The file lives until the process ends, so the
 * content can be read more than once.
 */
public class BinaryTempFileBody implements Body {
    private final String mEncoding;

    private File mFile;

    /** @param encoding the Content-Transfer-Encoding to write with (base64, quoted-printable...) */
    public BinaryTempFileBody(String encoding) {
        mEncoding = encoding;
    }

    /** Where the decoded content is written. */
    public OutputStream getOutputStream() throws IOException {
        mFile = File.createTempFile("body", null, TempDirectory.getTempDirectory());
        mFile.deleteOnExit();
        return new FileOutputStream(mFile);
    }

    /** The decoded content. */
    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            return new FileInputStream(mFile);
        } catch (IOException ioe) {
            throw new MessagingException("Unable to open body", ioe);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        String encoding = MimeUtility.getHeaderParameter(mEncoding, null);
        try {
            if ("base64".equalsIgnoreCase(encoding)) {
                Base64OutputStream base64Out =
                        new Base64OutputStream(out, Base64.CRLF | Base64.NO_CLOSE);
                IOUtils.copy(in, base64Out);
                base64Out.close();
            } else if ("quoted-printable".equalsIgnoreCase(encoding)) {
                QuotedPrintableOutputStream qpOut = new QuotedPrintableOutputStream(
                        CloseShieldOutputStream.wrap(out), false);
                IOUtils.copy(in, qpOut);
                qpOut.close();
            } else {
                IOUtils.copy(in, out);
            }
        } finally {
            in.close();
        }
    }

    /** The size of the decoded content in bytes. */
    public long getSize() {
        return mFile == null ? 0 : mFile.length();
    }
}
