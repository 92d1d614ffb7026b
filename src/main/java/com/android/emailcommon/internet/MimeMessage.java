/*
 * Parses a message by streaming it through mime4j's MimeStreamParser, whose events go to the inner
 * MimeMessageBuilder, which hangs headers, multiparts, body parts and nested messages off this
 * instance. Headers live in a MimeHeader, and the envelope getters read the first value of a field
 * and decode or parse it, returning null when a field is absent or cannot be parsed. writeTo
 * writes the header block, a blank line and then the body tree, and getInputStream buffers that
 * whole output in memory. parse resets the headers and body first, so the same object can be
 * filled again.
 */
package com.android.emailcommon.internet;

import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.BodyPart;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.descriptor.BodyDescriptor;
import org.apache.james.mime4j.field.datetime.parser.DateTimeParser;
import org.apache.james.mime4j.field.datetime.parser.ParseException;
import org.apache.james.mime4j.parser.ContentHandler;
import org.apache.james.mime4j.parser.Field;
import org.apache.james.mime4j.parser.MimeEntityConfig;
import org.apache.james.mime4j.parser.MimeStreamParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * An RFC 822 / MIME message: headers and a body that may be a tree of multiparts. It can be
 * parsed from a stream and written back.
 */
public class MimeMessage extends Message {
    /**
     * The names are matched case-insensitively by MimeHeader, so a parsed "subject:" field is
     * still found.
     */
    private static final String HEADER_SUBJECT = "Subject";
    private static final String HEADER_DATE = "Date";
    private static final String HEADER_FROM = "From";
    private static final String HEADER_REPLY_TO = "Reply-To";
    private static final String HEADER_MESSAGE_ID = "Message-ID";

    protected final MimeHeader mHeader = new MimeHeader();

    protected Body mBody;

    /**
     * Set only through setSize, and 0 until then; it is not derived from the parsed content.
     */
    protected int mSize;

    public MimeMessage() {
    }

    /** Parses a whole message; leaf bodies are decoded into temporary files. */
    public MimeMessage(InputStream in) throws IOException, MessagingException {
        parse(in);
    }

    protected void parse(InputStream in) throws IOException, MessagingException {
        // The reset is needed because the builder adds fields with addHeader, which appends; a
        // second parse would otherwise keep the old fields beside the new ones.
        mHeader.clear();
        mBody = null;
        MimeEntityConfig config = new MimeEntityConfig();
        // Real mail has long lines (HTML without breaks) and many Received headers.
        config.setMaxHeaderCount(10000);
        // With no line-length limit, a long unbroken line is read instead of failing the parse.
        config.setMaxLineLen(Integer.MAX_VALUE);
        MimeStreamParser parser = new MimeStreamParser(config);
        // The builder is an inner class, so it fills this very message: its first startMessage
        // pushes MimeMessage.this.
        parser.setContentHandler(new MimeMessageBuilder());
        try {
            parser.parse(in);
        } catch (MimeException me) {
            // Parser failures surface as MessagingException, with the mime4j exception kept as the
            // cause.
            throw new MessagingException(me.getMessage(), me);
        }
    }

    // ---- headers ----

    @Override
    public void addHeader(String name, String value) throws MessagingException {
        mHeader.addHeader(name, value);
    }

    @Override
    public void setHeader(String name, String value) throws MessagingException {
        mHeader.setHeader(name, value);
    }

    @Override
    public String[] getHeader(String name) throws MessagingException {
        return mHeader.getHeader(name);
    }

    protected String getFirstHeader(String name) {
        return mHeader.getFirstHeader(name);
    }

    @Override
    public String getContentType() throws MessagingException {
        String contentType = getFirstHeader(MimeHeader.HEADER_CONTENT_TYPE);
        return contentType == null ? "text/plain" : contentType;
    }

    @Override
    public String getDisposition() throws MessagingException {
        return getFirstHeader(MimeHeader.HEADER_CONTENT_DISPOSITION);
    }

    @Override
    public String getContentId() throws MessagingException {
        return MimeBodyPart.stripContentId(getFirstHeader(MimeHeader.HEADER_CONTENT_ID));
    }

    @Override
    public String getMimeType() throws MessagingException {
        return MimeUtility.getHeaderParameter(getContentType(), null);
    }

    @Override
    public boolean isMimeType(String mimeType) throws MessagingException {
        return getMimeType().equalsIgnoreCase(mimeType);
    }

    @Override
    public int getSize() throws MessagingException {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    // ---- envelope ----

    @Override
    public String getSubject() throws MessagingException {
        String subject = getFirstHeader(HEADER_SUBJECT);
        // An absent Subject gives null; a present one is unfolded and decoded before it is
        // returned.
        return subject == null ? null : MimeUtility.unfoldAndDecode(subject);
    }

    @Override
    public void setSubject(String subject) throws MessagingException {
        // The offset passed is 9, the length of "Subject" plus the colon and space that come
        // before the value.
        setHeader(HEADER_SUBJECT, MimeUtility.encodeAndFold(subject, HEADER_SUBJECT.length() + 2));
    }

    @Override
    public Date getSentDate() throws MessagingException {
        String date = getFirstHeader(HEADER_DATE);
        if (date == null) {
            return null;
        }
        try {
            // Line breaks are removed so that a folded Date field parses as a single line; any
            // parse or runtime failure gives null instead of an exception.
            return new DateTimeParser(new StringReader(MimeUtility.removeLineBreaks(date)))
                    .parseAll().getDate();
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    private static String recipientHeader(RecipientType type) throws MessagingException {
        switch (type) {
            case TO:
                return "To";
            case CC:
                return "Cc";
            case BCC:
                return "Bcc";
            default:
                // Any type other than TO, CC or BCC ends up here and is reported as a
                // MessagingException.
                throw new MessagingException("Unrecognized recipient type.");
        }
    }

    @Override
    public Address[] getRecipients(RecipientType type) throws MessagingException {
        // Only the first field of that name is parsed; addresses in a repeated To or Cc field are
        // not read.
        return Address.parse(getFirstHeader(recipientHeader(type)));
    }

    @Override
    public void setRecipients(RecipientType type, Address[] addresses) throws MessagingException {
        setAddressHeader(recipientHeader(type), addresses);
    }

    private void setAddressHeader(String name, Address[] addresses) {
        // A null or empty array removes the field instead of writing an empty one.
        if (addresses == null || addresses.length == 0) {
            mHeader.removeHeader(name);
        } else {
            mHeader.setHeader(name, Address.toHeader(addresses));
        }
    }

    @Override
    public Address[] getFrom() throws MessagingException {
        String from = getFirstHeader(HEADER_FROM);
        // When From is absent, the Sender field is parsed in its place.
        return Address.parse(from != null ? from : getFirstHeader("Sender"));
    }

    @Override
    public void setFrom(Address from) throws MessagingException {
        // A null sender removes the From field, through the empty case of setAddressHeader.
        setAddressHeader(HEADER_FROM, from == null ? null : new Address[] {from});
    }

    @Override
    public Address[] getReplyTo() throws MessagingException {
        return Address.parse(getFirstHeader(HEADER_REPLY_TO));
    }

    /** The Message-ID header, or null. */
    @Override
    public String getMessageId() throws MessagingException {
        return getFirstHeader(HEADER_MESSAGE_ID);
    }

    /** The uid the server knows this message by. */
    public String getServerId() {
        // mUid is not declared in this class; it is inherited from Message.
        return mUid;
    }

    /** The server name of the folder the message came from, or "" when unknown. */
    public String getFolderName() {
        // The fallback is an empty string, so callers can use the result without a null check.
        return mFolder == null ? "" : mFolder.getServerId();
    }

    // ---- body ----

    @Override
    public Body getBody() throws MessagingException {
        return mBody;
    }

    /** Sets the body; a multipart body also sets the Content-Type to its own. */
    @Override
    public void setBody(Body body) throws MessagingException {
        mBody = body;
        // A multipart body brings its boundary into Content-Type; MIME-Version is added only when
        // it is missing, so a parsed value stays as it was.
        if (body instanceof Multipart) {
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, ((Multipart) body).getContentType());
            if (getFirstHeader("MIME-Version") == null) {
                setHeader("MIME-Version", "1.0");
            }
        }
    }

    /** The whole message as written by {@link #writeTo}. */
    @Override
    public InputStream getInputStream() throws MessagingException {
        // The whole message, attachments included, is held in memory twice: once in this buffer
        // and once in the copy that toByteArray makes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write message", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** Writes the headers, a blank line and the body. */
    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        mHeader.writeTo(out);
        // The blank line ends the header block even when there is no body.
        out.write("\r\n".getBytes("US-ASCII"));
        if (mBody != null) {
            mBody.writeTo(out);
        }
    }

    /**
     * Builds the part tree from the parser's events: the stack holds the part or multipart that
     * the next event belongs to.
     */
    private class MimeMessageBuilder implements ContentHandler {
        /**
         * Start events push and end events pop, so the stack must balance: the message or part at
         * the bottom, with each multipart, body part and nested message pushed above its parent.
         */
        private final ArrayDeque<Object> mStack = new ArrayDeque<Object>();

        /**
         * Header and body events must land on a Part (a message or a body part); finding a
         * multipart or an empty stack on top means events came out of order.
         */
        private Part currentPart() throws MimeException {
            Object top = mStack.peek();
            if (!(top instanceof Part)) {
                throw new MimeException("Internal error: expected a part, found " + top);
            }
            return (Part) top;
        }

        @Override
        public void startMessage() throws MimeException {
            // The first startMessage stands for this message itself; a later one stands for a
            // message nested in the current part, which becomes that part's body.
            if (mStack.isEmpty()) {
                mStack.push(MimeMessage.this);
            } else {
                try {
                    MimeMessage inner = new MimeMessage();
                    currentPart().setBody(inner);
                    mStack.push(inner);
                } catch (MessagingException e) {
                    throw new MimeException(e.getMessage(), e);
                }
            }
        }

        @Override
        public void endMessage() throws MimeException {
            // This pops the message pushed by startMessage; for the outer message the stack is
            // empty afterwards.
            mStack.pop();
        }

        @Override
        public void startBodyPart() throws MimeException {
            // A body part may only start directly inside a multipart, which startMultipart pushed.
            Object top = mStack.peek();
            if (!(top instanceof MimeMultipart)) {
                throw new MimeException("Internal error: body part outside a multipart");
            }
            try {
                MimeBodyPart bodyPart = new MimeBodyPart();
                ((MimeMultipart) top).addBodyPart(bodyPart);
                // The part is added to the multipart before it is pushed, so the fields and body
                // events that follow go to it.
                mStack.push(bodyPart);
            } catch (MessagingException e) {
                throw new MimeException(e.getMessage(), e);
            }
        }

        @Override
        public void endBodyPart() throws MimeException {
            mStack.pop();
        }

        @Override
        public void startHeader() {
        }

        @Override
        public void field(Field field) throws MimeException {
            try {
                // The field value is trimmed and appended, so repeated fields such as Received are
                // all kept, in their order.
                currentPart().addHeader(field.getName(), field.getBody().trim());
            } catch (MessagingException e) {
                throw new MimeException(e.getMessage(), e);
            }
        }

        @Override
        public void endHeader() {
        }

        @Override
        public void preamble(InputStream is) throws IOException {
            // A preamble is kept only when a multipart is on top; ISO-8859-1 turns every byte into
            // exactly one char, so no byte is lost, and a preamble of only whitespace is dropped.
            Object top = mStack.peek();
            if (top instanceof MimeMultipart) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                is.transferTo(out);
                String preamble = out.toString("ISO-8859-1").trim();
                if (!preamble.isEmpty()) {
                    ((MimeMultipart) top).setPreamble(preamble);
                }
            }
        }

        /**
         * The epilogue after the closing boundary is not kept, so writeTo does not reproduce it.
         */
        @Override
        public void epilogue(InputStream is) {
        }

        @Override
        public void startMultipart(BodyDescriptor bd) throws MimeException {
            // The multipart takes its subtype and boundary from the part's Content-Type;
            // MimeMultipart throws when there is no boundary, and that reaches the parser as a
            // MimeException.
            Part part = currentPart();
            try {
                MimeMultipart multipart = new MimeMultipart(part.getContentType());
                // setBody writes the multipart's Content-Type back into the part; the multipart is
                // then pushed so startBodyPart can add to it.
                part.setBody(multipart);
                mStack.push(multipart);
            } catch (MessagingException e) {
                throw new MimeException(e.getMessage(), e);
            }
        }

        @Override
        public void endMultipart() {
            mStack.pop();
        }

        @Override
        public void body(BodyDescriptor bd, InputStream in) throws MimeException, IOException {
            // A leaf body is decoded with the first Content-Transfer-Encoding in lower case, or
            // with null when the part has none.
            Part part = currentPart();
            try {
                String[] encoding = part.getHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING);
                part.setBody(MimeUtility.decodeToTempBody(in,
                        encoding == null ? null : encoding[0].toLowerCase(Locale.ENGLISH)));
            } catch (MessagingException e) {
                throw new MimeException(e.getMessage(), e);
            }
        }

        @Override
        public void raw(InputStream is) throws MimeException {
            // Raw mode is not supported, so any raw event ends the parse with a MimeException.
            throw new MimeException("raw mode is not supported");
        }
    }
}
