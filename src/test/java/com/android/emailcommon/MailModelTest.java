package com.android.emailcommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.emailcommon.internet.BinaryTempFileBody;
import com.android.emailcommon.internet.MimeBodyPart;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;
import com.google.android.mail.common.html.parser.HtmlParser;
import com.google.android.mail.common.html.parser.HtmlTreeBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The mail model: addresses survive packing, a MIME message survives writing and parsing, and
 * HTML bodies turn into readable text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MailModelTest {

    @Test
    public void addressesSurvivePackAndParse() {
        Address[] addresses = {
                new Address("ann@example.com", "Smith, Ann"),
                new Address("bob@example.org"),
                new Address("joerg@example.net", "Jörg Müller"),
        };

        String packed = Address.pack(addresses);
        Address[] parsed = Address.parse(packed);

        assertEquals(3, parsed.length);
        assertEquals("ann@example.com", parsed[0].getAddress());
        assertEquals("Smith, Ann", parsed[0].getPersonal());
        assertEquals("bob@example.org", parsed[1].getAddress());
        assertNull(parsed[1].getPersonal());
        assertEquals("Jörg Müller", parsed[2].getPersonal());
        assertEquals("Smith, Ann, bob@example.org, Jörg Müller", Address.toFriendly(parsed));
        assertEquals("bob@example.org", Address.getFirstAddress("bob@example.org, x@y.z"));
        assertTrue(Address.isValidAddress("\"Ann\" <ann@example.com>"));
        assertEquals(0, Address.parse("not an address").length);
    }

    @Test
    public void mimeMessageWithAttachmentSurvivesWriteAndParse() throws Exception {
        byte[] attachmentData = new byte[1000];
        for (int i = 0; i < attachmentData.length; i++) {
            attachmentData[i] = (byte) (i * 7);
        }
        MimeMessage message = new MimeMessage();
        message.setSubject("Grüße from the test");
        message.setFrom(new Address("ann@example.com", "Ann"));
        message.setRecipients(Message.RecipientType.TO,
                new Address[] {new Address("bob@example.org")});
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart(
                body("quoted-printable", "Hello Bob,\r\nsee the file.".getBytes(
                        StandardCharsets.UTF_8)), "text/plain; charset=utf-8");
        text.setHeader("Content-Transfer-Encoding", "quoted-printable");
        multipart.addBodyPart(text);
        MimeBodyPart attachment = new MimeBodyPart(body("base64", attachmentData),
                "application/octet-stream; name=\"data.bin\"");
        attachment.setHeader("Content-Transfer-Encoding", "base64");
        attachment.setHeader("Content-Disposition", "attachment; filename=\"data.bin\"");
        multipart.addBodyPart(attachment);
        message.setBody(multipart);

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        message.writeTo(written);
        MimeMessage parsed = new MimeMessage(new ByteArrayInputStream(written.toByteArray()));

        assertEquals("Grüße from the test", parsed.getSubject());
        assertEquals("ann@example.com", parsed.getFrom()[0].getAddress());
        assertEquals("bob@example.org",
                parsed.getRecipients(Message.RecipientType.TO)[0].getAddress());
        assertTrue(parsed.isMimeType("multipart/mixed"));
        Multipart parts = (Multipart) parsed.getBody();
        assertEquals(2, parts.getCount());
        Part parsedText = parts.getBodyPart(0);
        assertEquals("Hello Bob,\r\nsee the file.", MimeUtility.getTextFromPart(parsedText));
        Part parsedAttachment = parts.getBodyPart(1);
        assertEquals("data.bin",
                MimeUtility.getHeaderParameter(parsedAttachment.getDisposition(), "filename"));
        try (InputStream in = parsedAttachment.getBody().getInputStream()) {
            assertArrayEquals(attachmentData, in.readAllBytes());
        }
    }

    @Test
    public void htmlBodyBecomesPlainText() {
        String html = "<html><head><style>p {color: red}</style></head><body>"
                + "<p>Hello&nbsp;<b>Bob</b> &amp; team</p><div>line one<br>line two</div>"
                + "<script>var x = 1;</script></body></html>";

        HtmlTreeBuilder builder = new HtmlTreeBuilder();
        new HtmlParser().parse(html).accept(builder);

        assertEquals("Hello Bob & team\nline one\nline two", builder.getTree().getPlainText());
    }

    private static BinaryTempFileBody body(String encoding, byte[] content) throws Exception {
        BinaryTempFileBody body = new BinaryTempFileBody(encoding);
        try (OutputStream out = body.getOutputStream()) {
            out.write(content);
        }
        return body;
    }
}
