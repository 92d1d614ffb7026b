/*
 * Reads a tag-based response for one certificate and writes that certificate to a content
 * provider. parseResponse checks for tag 645 and sends each 646 element to parseResponseBody. That
 * method passes 649 to parseCertificateInfo, which takes the name from tag 651 and hands tag 652
 * to parseCertificates. There, tag 653 holds Base64 text that is decoded and kept only when it
 * builds an X.509 certificate. The fields success, certificateName and certificateData carry state
 * between these steps, and saveCertificate runs after parsing so it can use both the name and the
 * data.
 */
package com.android.exchange.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.android.mail.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.commons.io.IOUtils;

public final class ResolveRecipientsParser extends Parser {
    private Context context;
    /**
     * Starts false and becomes true only when a certificate decodes as X.509. It is set false by a
     * non-"1" status in a body or certificate element, by a count of zero or less, or by a
     * rejected name in saveCertificate.
     */
    private boolean success;
    private String certificateName;
    private byte[] certificateData;

    public ResolveRecipientsParser(Context context, InputStream src) throws IOException {
        super(src);
        this.context = context;
    }
    
    private void parseCertificateInfo() throws IOException {
        while (nextTag(649) != 3) {
            switch (tag) {
            case 648:
            case 650:
            case 662:
                // ignored without consuming a value
                break;
            case 651:
                certificateName = getValue();
                break;
            case 652:
                LogUtils.info("ResolveRecipientsParser", "got the certificate and try to parse it");
                parseCertificates();
                break;
            default:
                skip();
            }
        }
    }
    
    
    private void parseResponseBody() throws IOException {
        
        while (nextTag(646) != 3) {
            switch (tag) {
            case 656:
            case 658:
                break;
            case 647:
                String status = getValue();
                if (!status.equals("1")) {
                    LogUtils.infoFormat("ResolveRecipientsParser", "parseResponse status code is %s", status);
                    success = false;
                }
                break;
            case 649:
                parseCertificateInfo();
                break;
            default:
                skip();
            }
        }
    }
    
    private void parseCertificates() throws IOException {
        while (nextTag(652) != 3) {
            switch (tag) {
            case 647:
                String status = getValue();
                if (!status.equals("1")) {
                    LogUtils.infoFormat("ResolveRecipientsParser", "parseCertificates status code is %s", status);
                    success = false;
                }
                break;
            case 661:
                // A count of zero or less marks failure, though a later tag 653 that decodes can
                // set success back to true.
                int count = getValueInt();
                LogUtils.infoFormat("ResolveRecipientsParser", "find %d certificates in eas server.", count);
                if (count <= 0) {
                    success = false;
                }
                break;
            case 653:
                // The text is turned into UTF-8 bytes, Base64-decoded and parsed as X.509; the
                // decoded bytes, not the text, are what gets stored.
                byte[] temp = getValue().getBytes("UTF-8");
                temp = Base64.decode(temp, Base64.DEFAULT);
                ByteArrayInputStream bin = new ByteArrayInputStream(temp);
                try {
                    CertificateFactory factory = CertificateFactory.getInstance("X.509");
                    Certificate cer = factory.generateCertificate(bin);
                    if (cer instanceof X509Certificate) {
                        certificateData = temp;
                        success = true;
                    }
                } catch (CertificateException e) {
                    // A parse failure leaves certificateData and success as they were.
                    LogUtils.d("ResolveRecipientsParser", "parse Certificates exception!");
                } finally {
                    IOUtils.closeQuietly(bin);
                }
                break;
            case 654:
                skipValue();
                break;
            default:
                skip();
            }
        }
    }
    
    public void saveCertificate() {
        if (TextUtils.isEmpty(certificateName)) {
            success = false;
            return;
        }
        // The name is appended to a fixed provider URI; for example, "cert1" gives one path
        // segment, while "a/b" gives two and is rejected below.
        Uri uri = Uri.parse("content://com.android.email.certificateprovider/" + certificateName);
        if (!hasSingleNameSegment(uri)) {
            LogUtils.d("ResolveRecipientsParser", "invalid certificate name!");
            success = false;
            return;
        }
        OutputStream os = null;
        try {
            // Nothing is written when no certificate decoded or context is null, and success then
            // stays as it was; open and write errors are only logged.
            if (null != certificateData && null != context) {
                os = context.getContentResolver().openOutputStream(uri);
                if (null != os) {
                    os.write(certificateData);
                }
            }
        } catch (FileNotFoundException e) {
            LogUtils.d("ResolveRecipientsParser", "cannot find the certificate!");
        } catch (IOException e) {
            LogUtils.infoIfEnabled("ResolveRecipientsParser", "open certificate failed!");
        } finally {
            IOUtils.closeQuietly(os);
        }
    }
    
    /**
     * Accepts only a URI with exactly one path segment that is non-empty, is not "." or "..", and
     * holds no forward or back slash.
     */
    private static boolean hasSingleNameSegment(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.size() != 1) {
            return false;
        }
        String name = segments.get(0);
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    public boolean parseResponse() throws IOException {
        if (nextTag(0) != 645) {
            throw new IOException();
        }
        while (nextTag(0) != 1) {
            switch (tag) {
            case 647:
                String status = getValue();
                // A top-level status other than "1" is only logged; unlike the body and
                // certificate statuses, it does not change success.
                if (!status.equals("1")) {
                    LogUtils.infoFormat("ResolveRecipientsParser", "server response status code is %s", status);
                }
                break;
            case 646:
                parseResponseBody();
                break;
            default:
                skip();
            }
        }
        // Saving waits until the whole response is read, so the name and data gathered from any
        // element are used together.
        saveCertificate();
        return success;
    }
}
