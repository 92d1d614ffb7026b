/*
 * Writes a stored message straight to a stream as MIME. writeTo loads the body row and the
 * attachments, builds the plain and HTML text with buildBodyText, and collects the top-level
 * headers in a StringBuilder. It then takes one of three paths: writeEncrypted, writeSigned or
 * writeContent. The S/MIME paths first render the content into memory, because it must be signed
 * or encrypted as a whole; writeContent writes directly. writeContent nests writeTextParts and
 * writeAttachment, and each multipart level gets its own fresh boundary from newBoundary. No
 * content headers are written after MIME-Version; each path begins with its own Content-Type
 * field, which continues the top-level header block and is closed by a blank line.
 */
package com.android.emailcommon.internet;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.android.baseutils.LogUtils;
import com.android.email.security.SmimeController;
import com.android.email.security.SmimeControllerFactory;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Body;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.utility.TextUtilities;
import com.android.emailcommon.utility.Utility;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.MimeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Writes a message of the provider as an RFC 822 / MIME message, ready to send or to upload:
 * the envelope headers, the text (plain, or plain and HTML as multipart/alternative) and the
 * attachments (base64, in a multipart/mixed); a signed message wraps that content in a
 * multipart/signed with its S/MIME signature, an encrypted one envelopes it (S/MIME).
 */
public final class Rfc822Output {
    /**
     * This is the log tag used by the warnings in writeAttachment and openAttachment.
     */
    private static final String TAG = "Rfc822Output";

    /** Flags of a reply and of a forward, whose quoted original is part of the text. */
    private static final int FLAG_TYPE_REPLY = 0x1;
    /**
     * buildBodyText tests both bits together; only the forward bit decides whether original
     * attachments are dropped.
     */
    private static final int FLAG_TYPE_FORWARD = 0x2;

    /**
     * The class has only static methods, so the private constructor stops it from being
     * instantiated.
     */
    private Rfc822Output() {
    }

    /**
     * Writes the message.
     *
     * @param useSmartReply leave the quoted original and a forward's original attachments out,
     *        because the server adds them (Exchange smart reply and forward)
     * @param sendBcc write the Bcc header (for an upload or a server that strips it)
     * @param attachments the attachments to write, or null for the message's own
     * @param extraHeaders more headers to write, or null
     */
    public static void writeTo(Context context, Message message, OutputStream out,
            boolean useSmartReply, boolean sendBcc, List<Attachment> attachments,
            Map<String, String> extraHeaders) throws IOException, MessagingException {
        // The body row may be missing; buildBodyText then gives an empty plain text and no HTML.
        Body body = Body.restoreBodyWithMessageId(context, message.id);
        // texts[0] is always a non-null plain text, and texts[1] is the HTML or null.
        String[] texts = buildBodyText(body, message, useSmartReply);
        if (attachments == null) {
            // The array is copied into an ArrayList because the fixed-size list from Arrays.asList
            // would throw on the removeIf below.
            attachments = new ArrayList<Attachment>(Arrays.asList(
                    Attachment.restoreAttachmentsWithMessageId(context, message.id)));
            if (useSmartReply && (message.flags & FLAG_TYPE_FORWARD) != 0 && body != null) {
                // The server forwards the original's attachments itself: their copies, which have
                // the original's content or none on the phone, stay out.
                List<String> original = new ArrayList<>();
                // body.sourceKey is used as the message id of the original, whose attachments give
                // the content URIs to compare against.
                for (Attachment attachment : Attachment.restoreAttachmentsWithMessageId(context, body.sourceKey)) {
                    original.add(attachment.getContentUri());
                }
                // Matching is by equal content URI strings; an attachment whose content URI is
                // null is dropped as well.
                attachments.removeIf(a -> a.getContentUri() == null || original.contains(a.getContentUri()));
            }
        }

        StringBuilder header = new StringBuilder();
        // A timeStamp of 0 or less falls back to the current time, and the date is formatted in
        // the device's default time zone.
        appendHeader(header, "Date", MimeUtil.formatDate(new Date(message.timeStamp > 0
                ? message.timeStamp : System.currentTimeMillis()), TimeZone.getDefault()));
        appendEncodedHeader(header, "Subject", message.subject);
        // When the message has no Message-ID, a newly generated one is written instead.
        appendHeader(header, "Message-ID", TextUtils.isEmpty(message.messageId)
                ? Utility.generateMessageId() : message.messageId);
        appendAddressHeader(header, "From", message.from);
        appendAddressHeader(header, "To", message.to);
        appendAddressHeader(header, "Cc", message.cc);
        // Bcc is written only when sendBcc is set, but writeEncrypted still counts its addresses
        // as recipients.
        if (sendBcc) {
            appendAddressHeader(header, "Bcc", message.bcc);
        }
        appendAddressHeader(header, "Reply-To", message.replyTo);
        if (!TextUtils.isEmpty(message.referencesIds)) {
            // The offset 12 is the length of "References: ".
            appendHeader(header, "References", MimeUtility.foldLines(message.referencesIds, 12));
            // The message answered (or forwarded) is the last of its references.
            String[] references = message.referencesIds.trim().split("\\s+");
            // For "<a@x> <b@y>" the In-Reply-To value is "<b@y>". If the references are only
            // whitespace, trim and split give a single empty string, and appendHeader skips it.
            appendHeader(header, "In-Reply-To", references[references.length - 1]);
        }
        if (extraHeaders != null) {
            // Extra headers are appended verbatim, with no encoding or folding; empty values are
            // skipped.
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                appendHeader(header, entry.getKey(), entry.getValue());
            }
        }
        // MIME-Version is the last top-level field; the blank line that ends the header block
        // comes from whichever content path writes next.
        appendHeader(header, "MIME-Version", "1.0");
        writeString(out, header.toString());
        // Encryption is checked first, so a message that is both signed and encrypted goes through
        // writeEncrypted, which signs inside the envelope.
        if (message.isEncrypted()) {
            writeEncrypted(context, message, out, texts, attachments);
        } else if (message.isSigned()) {
            writeSigned(context, account(context, message), out, texts, attachments);
        } else {
            writeContent(context, out, texts, attachments);
        }
        // The stream is flushed but not closed; the caller still owns it.
        out.flush();
    }

    private static Account account(Context context, Message message) throws MessagingException {
        Account account = Account.restoreAccountWithId(context, message.accountKey);
        if (account == null) {
            // Both S/MIME paths need the account's certificates, so a missing account row stops
            // the write with a MessagingException.
            throw new MessagingException(105);
        }
        return account;
    }

    /**
     * An encrypted message is application/pkcs7-mime: its content (signed first when it is signed
     * too) enveloped for its recipients and the sender, whose certificates the account holds.
     */
    private static void writeEncrypted(Context context, Message message, OutputStream out, String[] texts,
            List<Attachment> attachments) throws IOException, MessagingException {
        Account account = account(context, message);
        // The inner entity, with its own Content-Type, is buffered because the controller encrypts
        // it whole from a stream.
        ByteArrayOutputStream entity = new ByteArrayOutputStream();
        if (message.isSigned()) {
            writeSigned(context, account, entity, texts, attachments);
        } else {
            writeContent(context, entity, texts, attachments);
        }
        List<Address> recipients = new ArrayList<>();
        // To, Cc and Bcc are all gathered, whatever sendBcc says.
        for (String list : new String[] {message.to, message.cc, message.bcc}) {
            recipients.addAll(Arrays.asList(Address.parse(list)));
        }
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The controller's output is written unchanged under a base64 transfer encoding, so that
        // output must already be base64 text.
        SmimeControllerFactory.getController().encryptMessage(context, new ByteArrayInputStream(entity.toByteArray()),
                account, recipients.toArray(new Address[0]), encrypted);
        writeString(out, "Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n"
                + "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n");
        out.write(encrypted.toByteArray());
    }

    /**
     * A signed message is multipart/signed: the content, then its detached S/MIME signature made
     * with the key of the account's signing certificate.
     */
    private static void writeSigned(Context context, Account account, OutputStream out, String[] texts,
            List<Attachment> attachments) throws IOException, MessagingException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // The content is buffered because the signature covers exactly these bytes, and the same
        // bytes are written between the boundaries below.
        writeContent(context, content, texts, attachments);
        SmimeController controller = SmimeControllerFactory.getController();
        StringWriter signature = new StringWriter();
        controller.signMessage(context, new ByteArrayInputStream(content.toByteArray()), account, signature);
        String boundary = newBoundary();
        // Locale.ROOT keeps the lowercasing of the algorithm name independent of the device's
        // language.
        writeString(out, "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg="
                + controller.getSignatureAlgorithmName(context, account).toLowerCase(Locale.ROOT)
                + "; boundary=\"" + boundary + "\"\r\n\r\n");
        writeString(out, "--" + boundary + "\r\n");
        out.write(content.toByteArray());
        // The CRLF before the boundary belongs to the delimiter, not to the signed content, so the
        // bytes written match the signed bytes.
        writeString(out, "\r\n--" + boundary + "\r\n");
        writeString(out, "Content-Type: application/pkcs7-signature; name=\"smime.p7s\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n"
                + "Content-Disposition: attachment; filename=\"smime.p7s\"\r\n\r\n");
        // The signature text is written as it is, under a base64 Content-Transfer-Encoding.
        writeString(out, signature.toString());
        writeString(out, "\r\n--" + boundary + "--\r\n");
    }

    /** The content: the text parts, with the attachments in a multipart/mixed. */
    private static void writeContent(Context context, OutputStream out, String[] texts,
            List<Attachment> attachments) throws IOException {
        // With no attachments the text parts are written directly, with no multipart/mixed around
        // them.
        if (attachments.isEmpty()) {
            writeTextParts(out, texts[0], texts[1]);
        } else {
            String boundary = newBoundary();
            writeString(out, "Content-Type: multipart/mixed; boundary=\"" + boundary + "\"\r\n\r\n");
            writeString(out, "--" + boundary + "\r\n");
            writeTextParts(out, texts[0], texts[1]);
            for (Attachment attachment : attachments) {
                // Each delimiter starts with CRLF because the part before it does not have to end
                // with a line break.
                writeString(out, "\r\n--" + boundary + "\r\n");
                writeAttachment(context, out, attachment);
            }
            writeString(out, "\r\n--" + boundary + "--\r\n");
        }
    }

    /**
     * The plain text and the HTML of the message (either may be null); a reply or forward gets
     * its quoted original unless the server adds it.
     */
    private static String[] buildBodyText(Body body, Message message, boolean useSmartReply) {
        if (body == null) {
            // A message with no body row still gets a text/plain part, left empty.
            return new String[] {"", null};
        }
        String text = body.textContent;
        String html = body.htmlContent;
        boolean quotes = (message.flags & (FLAG_TYPE_REPLY | FLAG_TYPE_FORWARD)) != 0;
        // The quoted original is added only to a reply or forward, and only when the server is not
        // adding it itself.
        if (quotes && !useSmartReply) {
            String intro = body.introText == null ? "" : body.introText;
            if (body.textReply != null) {
                // For example, a text of "Thanks", an intro of "wrote:" and a textReply of "> hi"
                // give "Thanks\nwrote:\n> hi".
                text = (text == null ? "" : text) + "\n" + intro + "\n" + body.textReply;
            }
            if (body.htmlReply != null) {
                // The intro is HTML-escaped and its newlines become <br>, so plain-text intro
                // lines keep their breaks in the HTML.
                html = (html == null ? "" : html) + "<br>"
                        + TextUtils.htmlEncode(intro).replace("\n", "<br>") + "<br>" + body.htmlReply;
            }
        }
        if (text == null && html != null) {
            // Plain text is derived from the HTML when only HTML exists, so the text/plain
            // alternative still has content.
            text = TextUtilities.htmlToText(html);
        }
        return new String[] {text == null ? "" : text, html};
    }

    /** text/plain, or multipart/alternative of text/plain and text/html. */
    private static void writeTextParts(OutputStream out, String text, String html)
            throws IOException {
        if (html == null) {
            // Without HTML only a single text/plain part is written, with no
            // multipart/alternative.
            writeTextPart(out, "text/plain", text);
            return;
        }
        String boundary = newBoundary();
        writeString(out, "Content-Type: multipart/alternative; boundary=\"" + boundary
                + "\"\r\n\r\n");
        writeString(out, "--" + boundary + "\r\n");
        writeTextPart(out, "text/plain", text);
        writeString(out, "\r\n--" + boundary + "\r\n");
        writeTextPart(out, "text/html", html);
        writeString(out, "\r\n--" + boundary + "--\r\n");
    }

    private static void writeTextPart(OutputStream out, String mimeType, String text)
            throws IOException {
        writeString(out, "Content-Type: " + mimeType + "; charset=utf-8\r\n"
                + "Content-Transfer-Encoding: quoted-printable\r\n\r\n");
        // The close-shield wrapper lets qp.close flush the last encoded bytes without closing the
        // caller's stream.
        QuotedPrintableOutputStream qp =
                new QuotedPrintableOutputStream(CloseShieldOutputStream.wrap(out), false);
        // Every line ending becomes CRLF: "a\rb\r\nc" turns into "a\r\nb\r\nc". Converting CRLF to
        // LF first keeps it from becoming CR CR LF.
        String crlfText = text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
        qp.write(crlfText.getBytes(StandardCharsets.UTF_8));
        // Closing the encoder is what writes out its remaining buffered output.
        qp.close();
    }

    private static void writeAttachment(Context context, OutputStream out, Attachment attachment)
            throws IOException {
        // A missing file name becomes "attachment", and an empty MIME type becomes
        // application/octet-stream.
        String fileName = attachment.fileName == null ? "attachment" : attachment.fileName;
        String mimeType = TextUtils.isEmpty(attachment.mimeType)
                ? "application/octet-stream" : attachment.mimeType;
        String encodedName = MimeUtility.encodeAndFold(fileName, 11);
        StringBuilder header = new StringBuilder();
        header.append("Content-Type: ").append(mimeType).append(";\r\n name=\"")
                .append(encodedName).append("\"\r\n");
        header.append("Content-Transfer-Encoding: base64\r\n");
        // An attachment with a content ID is marked inline and gets a Content-ID in angle
        // brackets; one without is a plain attachment.
        boolean inline = !TextUtils.isEmpty(attachment.contentId);
        header.append("Content-Disposition: ").append(inline ? "inline" : "attachment")
                .append(";\r\n filename=\"").append(encodedName).append("\";\r\n size=")
                .append(attachment.size).append("\r\n");
        if (inline) {
            header.append("Content-ID: <").append(attachment.contentId).append(">\r\n");
        }
        header.append("\r\n");
        writeString(out, header.toString());

        // The headers are already written, so an attachment with no readable content is left as a
        // part with an empty body, and a warning is logged.
        InputStream in = openAttachment(context, attachment);
        if (in == null) {
            LogUtils.w(TAG, "writeAttachment-> no content for attachment %d", attachment.id);
            return;
        }
        Base64OutputStream base64 =
                new Base64OutputStream(out, Base64.CRLF | Base64.NO_CLOSE);
        try {
            IOUtils.copy(in, base64);
        } finally {
            base64.close();
            in.close();
        }
    }

    /** The attachment's bytes: kept in the row, or read from its content or cached file URI. */
    private static InputStream openAttachment(Context context, Attachment attachment) {
        // Bytes stored in the row win over any URI; then the content URI is tried, then the cached
        // file URI.
        if (attachment.contentBytes != null) {
            return new ByteArrayInputStream(attachment.contentBytes);
        }
        String uri = attachment.getContentUri();
        if (TextUtils.isEmpty(uri)) {
            uri = attachment.getCachedFileUri();
        }
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            return context.getContentResolver().openInputStream(Uri.parse(uri));
        } catch (IOException | SecurityException e) {
            LogUtils.w(TAG, "openAttachment-> %s", e.getClass().getSimpleName());
            return null;
        }
    }

    private static void appendHeader(StringBuilder sb, String name, String value) {
        // A null or empty value leaves the whole header out.
        if (!TextUtils.isEmpty(value)) {
            sb.append(name).append(": ").append(value).append("\r\n");
        }
    }

    private static void appendEncodedHeader(StringBuilder sb, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            // The offset is the length of the name plus the colon and space, which is 9 for
            // "Subject".
            appendHeader(sb, name, MimeUtility.encodeAndFold(value, name.length() + 2));
        }
    }

    /** An address header from a stored list; invalid entries are left out. */
    private static void appendAddressHeader(StringBuilder sb, String name, String list) {
        Address[] addresses = Address.parse(list);
        if (addresses.length > 0) {
            // The addresses are folded with the same offset rule: for "From" it is 6.
            appendHeader(sb, name, MimeUtility.foldLines(Address.toHeader(addresses),
                    name.length() + 2));
        }
    }

    private static String newBoundary() {
        // Each call gives "--_" followed by 32 random hex digits, so nested multiparts get
        // different boundaries.
        return "--_" + UUID.randomUUID().toString().replace("-", "");
    }

    private static void writeString(OutputStream out, String s) throws IOException {
        // Everything goes out as UTF-8, including the header text.
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
