/*
 * Provides helpers for S/MIME mail: clearing decrypted or signature data before a message is kept,
 * and deriving a normalized email address from a certificate. It also classifies messages for
 * security flags and decryption, and writes an S/MIME message to its per-message file. Every
 * public entry point except getAddressFromCertificate checks smimeEnabled, which is read once when
 * the class loads. When that setting is off they do nothing, or return false or 0.
 */
package com.android.smime;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

public class SmimeUtilities {
    private static final String TAG = "SmimeUtilities";
    private static final Pattern namedAddressPattern =
            Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

    private static boolean smimeEnabled;

    static {
        // Read once at class load, so a later change to the setting is not seen by this class.
        smimeEnabled = HnUtility.isSmimeEnabled();
    }

    private SmimeUtilities() {
    }

    /**
     * When not saving and the message is enveloped, clears the S/MIME data and both body forms.
     * When saving a message that has an S/MIME signature, it clears only the S/MIME data;
     * otherwise it leaves everything and logs. A null localMessage or body returns before the
     * S/MIME setting is checked.
     */
    public static void clearSensitiveData(final Message message,
            final EmailContent.Message localMessage,
            final EmailContent.Body body, final boolean isSaving) {
        if (localMessage == null || body == null) {
            LogUtils.w(TAG, "clearSensitiveData return, localMessage or body is null.");
            return;
        }

        if (!smimeEnabled) {
            return;
        }

        // Encrypt message
        if (!isSaving && com.android.emailcommon.security.SmimeUtilities.isEnvelopedData(message)) {
            localMessage.smimeData = null;
            body.htmlContent = null;
            body.textContent = null;
        } else if (isSaving && localMessage.hasSmimeSignature()) {
            // Signed message saved locally
            localMessage.smimeData = null;
        } else {
            LogUtils.w(TAG, "clearSensitiveData, do nothing.");
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; neither stream is closed or flushed here.
     */
    static void copyStream(final InputStream inStream, final OutputStream outStream)
            throws IOException {
        final byte[] buffer = new byte[4096];
        int count;
        while ((count = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, count);
        }
    }

    /**
     * Returns an open stream that the caller must close. An existing file is not an error:
     * createNewFile returning false is only logged, and the stream then truncates the file.
     * Permission failures are also only logged.
     */
    private static FileOutputStream openSmimeFileStream(final Context context,
            final EmailContent.Message localMessage) throws IOException {
        final File smimeFile = com.android.emailcommon.security.SmimeUtilities.getSmimeFile(context,
                localMessage.accountKey, localMessage.id);
        if (!smimeFile.createNewFile()) {
            LogUtils.w(TAG, "Not able to create file " + smimeFile);
        }
        final boolean isReadable = smimeFile.setReadable(true, true);
        final boolean isWritable = smimeFile.setWritable(true, true);
        if (!isReadable || !isWritable) {
            LogUtils.w(TAG, "Not be able to setReadable or setWritable. isReadable: %b, isWritable: %b",
                    isReadable, isWritable);
        }
        final FileOutputStream fos = new FileOutputStream(smimeFile);

        return fos;
    }
    
    static String normalizeAddress(final String address) throws MessagingException {
        final String normalizedAddress = address.toLowerCase(Locale.ENGLISH);
        if (!isValidEmailAddress(normalizedAddress)) {
            throw new MessagingException("not a valid e-mail address");
        }
        return normalizedAddress;
    }

    /**
     * Returns the value of the last rfc822Name entry in the subject alternative names, or null if
     * there is none or the extension cannot be parsed. Entries with fewer than two elements or a
     * non-integer type are skipped.
     */
    private static String getAddressFromSubjectAltNames(final X509Certificate signerCertificate) {
        Collection<List<?>> altNames;
        try {
            altNames = X509ExtensionUtil.getSubjectAlternativeNames(signerCertificate);
        } catch (CertificateParsingException e) {
            return null;
        }

        if (altNames == null) {
            return null;
        }

        String address = null;
        for (final List<?> entries : altNames) {
            if (entries.size() < 2) {
                continue;
            }
            final Object type = entries.get(0);
            if (type instanceof Integer) {
                final int nameType = (Integer) type;
                if (nameType == GeneralName.rfc822Name) { // 1 is email address
                    final Object value = entries.get(1);
                    if (!(value instanceof String)) {
                        LogUtils.w(TAG, "getAddressFromSubjectAltNames->entries.get(1) not String");
                    } else {
                        address = (String)value;
                    }
                }
            } else {
                LogUtils.w(TAG, "getAddressFromSubjectAltNames->nameType not integer");
            }
        }
        return address;
    }

    /**
     * Tries the subject alternative names first; if that address is missing or fails
     * normalization, it reads the first EMAILADDRESS attribute of the subject name. The result is
     * normalized when valid; otherwise the raw value is returned, and null when neither source has
     * one. For example, an invalid alternative name with no subject email is returned unchanged.
     */
    public static String getAddressFromCertificate(final X509Certificate signerCertificate) {

        String address = getAddressFromSubjectAltNames(signerCertificate);
        if (address != null) {
            // return email address
            try {
                return SmimeUtilities.normalizeAddress(address);
            } catch (MessagingException e) {
                LogUtils.e(TAG, "convert to address failed, " + e);
            }
        }

        final X500Principal principal = signerCertificate.getSubjectX500Principal();
        try {
            // Parse failures of the subject string surface as IllegalArgumentException, caught
            // below, which leaves address as it was.
            final X500Name name = new X500Name(principal.getName());
            final RDN[] rdns = name.getRDNs(BCStyle.EmailAddress);
            if (rdns != null && rdns.length > 0) {
                final AttributeTypeAndValue atv = rdns[0].getFirst();
                if (atv != null) {
                    address = IETFUtils.valueToString(atv.getValue());
                }
            }
        } catch (final IllegalArgumentException e) {
            LogUtils.e(TAG, "convert to address failed, " + e);
        }
        // Try to normalize this so we can find it
        if (address != null) {
            try {
                return SmimeUtilities.normalizeAddress(address);
            } catch (final MessagingException e) {
                LogUtils.e(TAG, "address is not a email address");
            }
        } else {
            LogUtils.w(TAG, "cannot get email address from the certificate");
        }
        return address;
    }

    /**
     * Enveloped data is checked before signing, so a message that is both gets 17. It returns 0
     * when the setting is off, the message is null, or it is neither.
     */
    public static int getMessageSecurityFlags(Message message) {
        if (smimeEnabled && message != null) {
            if (com.android.emailcommon.security.SmimeUtilities.isEnvelopedData(message)) {
                return 17;
            }

            if (com.android.emailcommon.security.SmimeUtilities.isSigned(message)) {
                return 3;
            }
            LogUtils.d(TAG, "getMessageSecurityFlags->security is 0.");
        }
        return 0;
    }

    /**
     * Null or empty is invalid; a display-name form is checked only on its bracketed address,
     * against Android's Patterns.EMAIL_ADDRESS.
     */
    private static boolean isValidEmailAddress(final String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        boolean valid = true;
        final Matcher namedMatcher = SmimeUtilities.namedAddressPattern.matcher(address);
        final String checkedAddress = namedMatcher.matches() ? namedMatcher.group(2) : address;

        if (!Patterns.EMAIL_ADDRESS.matcher(checkedAddress).matches()) {
            valid = false;
        }

        return valid;
    }

    /**
     * True only when the setting is on, the message is enveloped, it is not being saved, and
     * messageType is 1 or 5.
     */
    public static boolean shouldDecrypt(Message message, boolean isSaving, int messageType) {
        return smimeEnabled && com.android.emailcommon.security.SmimeUtilities.isEnvelopedData(message)
            && !isSaving
            && (messageType == 1
            || messageType == 5);
    }

    /**
     * Writes the S/MIME file only when signSuccess is false; a true value leaves the message
     * unwritten here.
     */
    public static void saveSmimeAttachment(Context context, Message mimeMessage,
            EmailContent.Message localMessage, boolean signSuccess) {
        if (!smimeEnabled) {
            return;
        }

        if (!signSuccess) {
            writeSmimeFile(context, mimeMessage, localMessage);
        }
    }

    /**
     * Skips messages that are not S/MIME, writes the whole MIME message to the per-message file,
     * and reports a statistic for enveloped messages. IO and messaging failures are logged, and
     * the stream is closed in every case.
     */
    private static void writeSmimeFile(final Context context, Message mimeMessage,
            final EmailContent.Message localMessage) {
        if (!com.android.emailcommon.security.SmimeUtilities.isSmime(mimeMessage)) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = SmimeUtilities.openSmimeFileStream(context, localMessage);

            mimeMessage.writeTo(fos);
            // Reported only after writeTo completes, so a failed write is not counted.
            if (com.android.emailcommon.security.SmimeUtilities.isEnvelopedData(mimeMessage)) {
                // add smime message received stat:1
                EmailBigDataReport.reportFormatted(1106, "{RECEIVE_ENCRYPT_EMAIL:%d}", 1);
            }
        } catch (final IOException e) {
            LogUtils.e(TAG, "failed to save smime file, occur IOException");
        } catch (final MessagingException e) {
            LogUtils.e(TAG, "failed to save smime file " + e);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }
}
