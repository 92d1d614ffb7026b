/*
 * Sends stored messages over SMTP, one MailTransport session at a time. open reads the greeting,
 * sends EHLO, switches to TLS when the settings call for it and signs in. sendMessage then issues
 * MAIL FROM, one RCPT TO per recipient and DATA, and streams the message through writeDotStuffed.
 * Every command goes through executeSensitiveCommand, which gathers the reply and turns 4xx and
 * 5xx replies into exceptions. The transport field is the shared state: close sends QUIT and
 * clears it, so the next open builds a new connection.
 */
package com.android.email.mail.transport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.baseutils.LogUtils;
import com.android.email.mail.Sender;
import com.android.email.oauth20.OAuth2Utils;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.EOLConvertingOutputStream;
import com.hihonor.emailcommon.utility.MessageSendingListenerBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Sends mail over SMTP: EHLO, STARTTLS when the settings ask for TLS, AUTH PLAIN or LOGIN when
 * the server offers it and a login is set, then MAIL FROM, RCPT TO and DATA.
 */
public class SmtpSender extends Sender {
    private static final String TAG = "SmtpSender";

    private final HostAuth hostAuth;
    /**
     * Null while closed; open reuses it only while it is still open, and close sets it back to
     * null.
     */
    private MailTransport transport;

    public SmtpSender(Context context, Account account) {
        super(context, account);
        hostAuth = account.getOrCreateSendAuth(context);
    }

    @Override
    public void open() throws MessagingException {
        if (transport != null && transport.isOpen()) {
            return;
        }
        transport = new MailTransport("SMTP", hostAuth);
        transport.open();
        try {
            // A null command sends nothing and only reads the server's greeting, which must come
            // before EHLO; a 4xx or 5xx greeting throws.
            executeSimpleCommand(null);
            String localHost = "localhost";
            try {
                InetAddress local = InetAddress.getLocalHost();
                localHost = "[" + local.getHostAddress() + "]";
            } catch (IOException e) {
                // keep "localhost"
            }
            String capabilities = executeSimpleCommand("EHLO " + localHost);
            if (transport.canTryTlsSecurity()) {
                if (!capabilities.contains("STARTTLS")) {
                    throw new MessagingException(MessagingException.IOERROR,
                            "TLS not supported by the server");
                }
                executeSimpleCommand("STARTTLS");
                transport.reopenTls();
                // Capabilities learned before STARTTLS are dropped: EHLO is sent again over the
                // encrypted channel and its reply, with possibly different AUTH methods, replaces
                // the old one.
                capabilities = executeSimpleCommand("EHLO " + localHost);
            }
            if (!TextUtils.isEmpty(hostAuth.login) && capabilities.contains("AUTH")) {
                authenticate(capabilities);
            }
        } catch (IOException e) {
            // Every failure closes the transport before rethrowing, so the isOpen check above
            // never reuses a half-opened session.
            close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        } catch (MessagingException e) {
            close();
            throw e;
        }
    }

    private void authenticate(String capabilities) throws IOException, MessagingException {
        String login = hostAuth.login;
        String password = hostAuth.password == null ? "" : hostAuth.password;
        try {
            if (OAuth2Utils.isTokenLogin(login, password)) {
                // An OAuth account signs in with its access token, renewed once when refused.
                try {
                    authenticateXoauth2(OAuth2Utils.getAccessToken(context, login, false));
                } catch (AuthenticationFailedException e) {
                    authenticateXoauth2(OAuth2Utils.getAccessToken(context, login, true));
                }
            } else if (capabilities.matches("(?s).*AUTH[ =][^\n]*PLAIN.*")) {
                // PLAIN carries an empty authorization id, then the login and the password, each
                // after a NUL byte: login a and password b give the bytes 00 61 00 62, sent as
                // AGEAYg==.
                byte[] plain = ("\0" + login + "\0" + password).getBytes(StandardCharsets.UTF_8);
                // The second argument is logged in place of the command, which keeps the encoded
                // credentials out of the log.
                executeSensitiveCommand("AUTH PLAIN " + Base64.encodeToString(plain, Base64.NO_WRAP),
                        "AUTH PLAIN ***");
            } else {
                executeSimpleCommand("AUTH LOGIN");
                executeSensitiveCommand(Base64.encodeToString(
                        login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "***");
                executeSensitiveCommand(Base64.encodeToString(
                        password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "***");
            }
        } catch (MessagingException e) {
            // Any other server error during sign-in, such as a 5xx other than 535, is reported as
            // an authentication failure as well; I/O errors are not caught here and reach open as
            // IOException.
            if (e instanceof AuthenticationFailedException) {
                throw e;
            }
            throw new AuthenticationFailedException(5, e.getMessage());
        }
    }

    /** AUTH XOAUTH2 with the initial response; a refused token throws with the server's 535. */
    private void authenticateXoauth2(String accessToken) throws IOException, MessagingException {
        String reply = executeSensitiveCommand("AUTH XOAUTH2 "
                + OAuth2Utils.getXoauth2Response(hostAuth.login, accessToken), "AUTH XOAUTH2 ***");
        if (reply.startsWith("334")) {
            // the server's error details: an empty line ends the exchange with its 535
            executeSimpleCommand("");
        }
    }

    @Override
    public void sendMessage() throws MessagingException {
        // Opening and closing at once checks that the server answers and accepts the stored
        // sign-in, without sending any message.
        open();
        close();
    }

    @Override
    public void sendMessage(long messageId, MessageSendingListenerBridge bridge)
            throws MessagingException {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, messageId);
        if (message == null) {
            throw new MessagingException(MessagingException.MESSAGE_NOT_FOUND,
                    "Message " + messageId + " not found");
        }
        // Closing first starts each send on a new session, so a session left open by an earlier
        // send that stopped on a refused command does not carry its transaction into this one.
        close();
        open();
        Address from = Address.firstAddress(message.from);
        ArrayList<Address> recipients = new ArrayList<>();
        for (String list : new String[] {message.to, message.cc, message.bcc}) {
            for (Address address : Address.parse(list)) {
                recipients.add(address);
            }
        }
        // Only I/O errors close the session here; a MessagingException, such as a refused
        // recipient, propagates with the transport still open.
        try {
            executeSimpleCommand("MAIL FROM:<" + (from == null ? account.emailAddress
                    : from.getAddress()) + ">");
            for (Address recipient : recipients) {
                executeSimpleCommand("RCPT TO:<" + recipient.getAddress().trim() + ">");
            }
            if (bridge != null) {
                bridge.setProgress(10);
            }
            executeSimpleCommand("DATA");
            // The whole message is rendered into memory before it is written, so writeDotStuffed
            // knows its length for the progress figures.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            Rfc822Output.writeTo(context, message, buffer, false, false, null, null);
            writeDotStuffed(messageId, buffer.toByteArray(), bridge);
            // The leading CRLF puts the ending dot on a line of its own even when the message text
            // has no final line break; the reply to it is the server's acceptance or refusal of
            // the message.
            executeSimpleCommand("\r\n.");
            if (bridge != null) {
                bridge.setProgress(100);
            }
        } catch (IOException e) {
            close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    /**
     * Writes the message text with CRLF line ends and leading dots doubled; a cancel from the
     * sending notification stops it with an IOException.
     */
    private void writeDotStuffed(long messageId, byte[] data, MessageSendingListenerBridge bridge)
            throws IOException {
        OutputStream out = new EOLConvertingOutputStream(transport.getOutputStream());
        boolean lineStart = true;
        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            // A dot at the start of a line is doubled so the server does not take it as the end of
            // the data.
            if (lineStart && b == '.') {
                out.write('.');
            }
            out.write(b);
            lineStart = b == '\n';
            // Cancel and progress are checked every 65536 bytes, starting at the first byte.
            // Progress runs from 10 to under 90: at i = 65536 of 262144 bytes it is 10 + 80 *
            // 65536 / 262144 = 30. The long product keeps 80 * i from overflowing int.
            if ((i & 0xffff) == 0) {
                if (IOUtils.isCanceling(messageId)) {
                    throw new IOException("user cancel");
                }
                if (bridge != null) {
                    bridge.setProgress(10 + (int) (80L * i / data.length));
                }
            }
        }
        out.flush();
    }

    private String executeSimpleCommand(String command) throws IOException, MessagingException {
        return executeSensitiveCommand(command, null);
    }

    /**
     * Sends the command (none: reads the greeting) and returns the reply lines. A 4xx or 5xx
     * reply throws; 535 (credentials refused) as an authentication failure.
     */
    private String executeSensitiveCommand(String command, String sensitiveReplacement)
            throws IOException, MessagingException {
        if (command != null) {
            transport.writeLine(command, sensitiveReplacement);
        }
        StringBuilder reply = new StringBuilder();
        String line;
        // Continuation lines have a hyphen after the three-digit code, e.g. 250-SIZE; the first
        // line with anything else there, e.g. 250 OK, ends the reply.
        do {
            line = transport.readLine();
            reply.append(line).append('\n');
        } while (line.length() > 3 && line.charAt(3) == '-');
        String result = reply.toString();
        char code = result.isEmpty() ? '5' : result.charAt(0);
        if (code == '4' || code == '5') {
            LogUtils.w(TAG, "SMTP error reply: %s", line);
            if (result.startsWith("535")) {
                throw new AuthenticationFailedException(5, result.trim());
            }
            throw new MessagingException(result.trim());
        }
        // Success replies are upper-cased with a fixed locale, so the capability checks in open
        // and authenticate match whatever case the server uses.
        return result.toUpperCase(Locale.US);
    }

    @Override
    public void close() {
        if (transport != null) {
            if (transport.isOpen()) {
                try {
                    // QUIT is written without waiting for its reply, and a failed write does not
                    // stop the close.
                    transport.writeLine("QUIT", null);
                } catch (IOException e) {
                    // closing anyway
                }
            }
            transport.close();
            transport = null;
        }
    }
}
