/*
 * Opens one IMAP session and runs commands on it. open connects through MailTransport, checks the
 * untagged greeting and reads CAPABILITY. It upgrades with STARTTLS when the transport asks for
 * TLS, then signs in by LOGIN or XOAUTH2 unless the greeting was PREAUTH. Each command gets a
 * fresh numeric tag, and responses are read through one ImapResponseParser until the response
 * carrying that tag, which is always the last element of the returned list. close drops the
 * transport, so isOpen turns false and the next open reconnects from the start.
 */
package com.android.email.mail.store;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.OAuth2Utils;
import com.android.email.mail.store.imap.ImapConstants;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.mail.store.imap.ImapResponseParser;
import com.android.email.mail.transport.MailTransport;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One signed-in IMAP connection: sends tagged commands and collects the responses up to the
 * tagged one. A connection serves one folder at a time; {@link ImapStore} pools them.
 */
class ImapConnection {
    private static final String TAG = "ImapConnection";

    private final HostAuth hostAuth;
    /**
     * Tags start at 1 and only grow for the life of this object, so a tag never repeats within one
     * session, even across reconnects.
     */
    private final AtomicInteger nextTag = new AtomicInteger(0);
    private MailTransport transport;
    private ImapResponseParser parser;
    /**
     * Holds the uppercased atoms of the last CAPABILITY data response; open checks it for
     * STARTTLS.
     */
    private List<String> capabilities = new ArrayList<>();

    ImapConnection(HostAuth hostAuth) {
        this.hostAuth = hostAuth;
    }

    boolean isOpen() {
        return transport != null && transport.isOpen();
    }

    /** Connects, reads the greeting, switches to TLS when asked and signs in. */
    void open() throws MessagingException {
        // An open connection is kept as is, so calling open twice neither reconnects nor signs in
        // again.
        if (isOpen()) {
            return;
        }
        transport = new MailTransport("IMAP", hostAuth);
        transport.open();
        try {
            parser = new ImapResponseParser(transport.getInputStream());
            ImapResponse greeting = parser.readResponse();
            // The greeting must be untagged and either OK or PREAUTH; BYE or any other status ends
            // the attempt, and the catch below closes the transport.
            if (greeting.isTagged() || !(greeting.isOk() || greeting.is(0, ImapConstants.PREAUTH))) {
                throw new MessagingException(MessagingException.IOERROR,
                        "Unexpected greeting " + greeting);
            }
            readCapabilities(executeSimpleCommand(ImapConstants.CAPABILITY));
            if (transport.canTryTlsSecurity()) {
                if (!capabilities.contains(ImapConstants.STARTTLS)) {
                    throw new MessagingException(MessagingException.IOERROR,
                            "TLS not supported by the server");
                }
                executeSimpleCommand(ImapConstants.STARTTLS);
                // After STARTTLS the old parser still reads the plain stream, so a new one is
                // built over the TLS stream. Capabilities are asked for again because those sent
                // before the upgrade no longer count.
                transport.reopenTls();
                parser = new ImapResponseParser(transport.getInputStream());
                readCapabilities(executeSimpleCommand(ImapConstants.CAPABILITY));
            }
            // PREAUTH means the server already signed the session in, so login is skipped.
            if (!greeting.is(0, ImapConstants.PREAUTH)) {
                login();
            }
        } catch (IOException e) {
            // Any failure, network or protocol, closes the transport, so a half-opened session is
            // never left for isOpen to report as open.
            close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        } catch (MessagingException e) {
            close();
            throw e;
        }
    }

    private void login() throws IOException, MessagingException {
        if (OAuth2Utils.isTokenLogin(hostAuth.login, hostAuth.password)) {
            // An OAuth account signs in with its access token, renewed once when it is refused.
            Context context = HnUtils.getAppContext();
            // The second attempt runs only when the first returns false; a network error from
            // either one propagates instead.
            if (!authenticateXoauth2(OAuth2Utils.getAccessToken(context, hostAuth.login, false))
                    && !authenticateXoauth2(OAuth2Utils.getAccessToken(context, hostAuth.login, true))) {
                throw new AuthenticationFailedException(5, "XOAUTH2 token refused");
            }
            return;
        }
        String command = ImapConstants.LOGIN + " " + quote(hostAuth.login) + " "
                + quote(hostAuth.password);
        // The second argument is the same line with the password shown as ***, handed to the
        // transport next to the real one.
        String tag = sendCommand(command, ImapConstants.LOGIN + " " + hostAuth.login + " ***");
        List<ImapResponse> responses = readUntilTagged(tag);
        // readUntilTagged ends on the tagged reply, so the last element is the verdict; anything
        // but OK becomes an authentication failure carrying the server's text.
        ImapResponse last = responses.get(responses.size() - 1);
        if (!last.isOk()) {
            throw new AuthenticationFailedException(5,
                    last.getStatusResponseTextOrEmpty().getString());
        }
    }

    /** AUTHENTICATE XOAUTH2 with the initial response; false when the server refuses the token. */
    private boolean authenticateXoauth2(String accessToken) throws IOException, MessagingException {
        String tag = sendCommand("AUTHENTICATE XOAUTH2 "
                + OAuth2Utils.getXoauth2Response(hostAuth.login, accessToken), "AUTHENTICATE XOAUTH2 ***");
        ImapResponse response;
        do {
            // Untagged responses and continuation requests are read until the tagged one for this
            // tag; only that one's OK decides the result.
            response = parser.readResponse();
            if (response.isContinuationRequest()) {
                // the server's error details: an empty line ends the exchange with its NO
                transport.writeLine("", null);
            }
        } while (!response.isTagged() || !tag.equals(response.getTag()));
        return response.isOk();
    }

    private void readCapabilities(List<ImapResponse> responses) {
        for (ImapResponse response : responses) {
            if (response.isDataResponse(0, ImapConstants.CAPABILITY)) {
                capabilities = new ArrayList<>();
                for (int i = 1; i < response.size(); i++) {
                    // Atoms start at index 1 because index 0 is the CAPABILITY keyword itself; a
                    // later CAPABILITY response replaces the list rather than adding to it.
                    capabilities.add(response.getString(i).getString().toUpperCase());
                }
            }
        }
    }

    /** Quotes a string for a command, escaping backslash and double quote. */
    static String quote(String s) {
        // Example: a"b\c becomes "a\"b\\c", and null gives an empty quoted string.
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    String sendCommand(String command, String sensitiveReplacement) throws IOException {
        String tag = Integer.toString(nextTag.incrementAndGet());
        String sensitive = sensitiveReplacement == null ? null : tag + " " + sensitiveReplacement;
        // The masked form, when given, gets the same tag prefix, e.g. 7 LOGIN user *** for the
        // real line carrying the password.
        transport.writeLine(tag + " " + command, sensitive);
        return tag;
    }

    ImapResponse readResponse() throws IOException, MessagingException {
        return parser.readResponse();
    }

    List<ImapResponse> readUntilTagged(String tag) throws IOException, MessagingException {
        ArrayList<ImapResponse> responses = new ArrayList<>();
        while (true) {
            ImapResponse response = parser.readResponse();
            // Every response is kept, including untagged data before the tagged one, so callers
            // can scan the list for EXISTS, SEARCH, CAPABILITY and similar.
            responses.add(response);
            // after an untagged BYE the server closes; the next read then fails as an IO error
            if (response.isTagged() && tag.equals(response.getTag())) {
                return responses;
            }
        }
    }

    /** Runs the command; a NO or BAD answer throws, with the server text as message. */
    List<ImapResponse> executeSimpleCommand(String command) throws IOException, MessagingException {
        String tag = sendCommand(command, null);
        List<ImapResponse> responses = readUntilTagged(tag);
        ImapResponse last = responses.get(responses.size() - 1);
        if (!last.isOk()) {
            throw new ImapException(last);
        }
        return responses;
    }

    /** APPEND-style command whose last argument is a literal of the given bytes. */
    List<ImapResponse> executeWithLiteral(String command, byte[] literal)
            throws IOException, MessagingException {
        // For a 1200-byte message the line ends in {1200}, a synchronizing literal: the bytes may
        // only follow once the server answers with a continuation request.
        String tag = sendCommand(command + " {" + literal.length + "}", null);
        ImapResponse response;
        do {
            response = parser.readResponse();
        } while (!response.isTagged() && !response.isContinuationRequest());
        // A tagged reply before any continuation means the server refused the command without
        // taking the literal, so it is thrown as an ImapException.
        if (!response.isContinuationRequest()) {
            throw new ImapException(response);
        }
        OutputStream out = transport.getOutputStream();
        out.write(literal);
        // The CRLF after the literal ends the command line; the server then sends its tagged
        // result.
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        List<ImapResponse> responses = readUntilTagged(tag);
        ImapResponse last = responses.get(responses.size() - 1);
        if (!last.isOk()) {
            throw new ImapException(last);
        }
        return responses;
    }

    void logout() {
        if (isOpen()) {
            try {
                // Signing off is best effort: errors are only logged and close still runs, so the
                // transport is released either way.
                executeSimpleCommand(ImapConstants.LOGOUT);
            } catch (IOException | MessagingException e) {
                LogUtils.d(TAG, "logout: %s", e.toString());
            }
        }
        close();
    }

    void close() {
        if (transport != null) {
            transport.close();
            // Clearing transport makes isOpen false and lets open build a new transport and parser
            // next time.
            transport = null;
        }
    }

    /** A NO or BAD answer to a command. */
    static class ImapException extends MessagingException {
        private static final long serialVersionUID = 1L;
        /**
         * The NO or BAD response itself, kept so callers can read more than its message text.
         */
        final ImapResponse response;

        ImapException(ImapResponse response) {
            super(response.getStatusResponseTextOrEmpty().getString());
            this.response = response;
        }
    }
}
