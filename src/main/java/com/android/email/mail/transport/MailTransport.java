/*
 * Opens and owns one TCP connection to a mail server described by a HostAuth. open() connects a
 * plain socket and, when SSL is configured, wraps it at once. reopenTls() wraps the existing
 * connection later, after a STARTTLS-style exchange. Both replace the socket and the buffered
 * streams that writeLine, readLine and callers of getInputStream/getOutputStream share. Every
 * failure closes the connection and is rethrown as a MessagingException with IOERROR. close()
 * nulls the fields, which makes isOpen() false and readLine throw.
 */
package com.android.email.mail.transport;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.HostAuth;
import com.android.exchange.service.EasServerConnection;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocketFactory;

/**
 * A line-oriented socket to a mail server (IMAP, POP3 or SMTP) as a {@link HostAuth} describes it:
 * plain, SSL from the start, or plain and switched to TLS later by {@link #reopenTls()}.
 */
public class MailTransport {
    private static final String TAG = "MailTransport";
    /**
     * Limits the TCP connect to 10 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * Applied through setSoTimeout, so any single blocking read that waits longer than 60 seconds
     * fails with an IOException.
     */
    private static final int READ_TIMEOUT = 60000;

    private final String debugLabel;
    private final HostAuth hostAuth;
    /**
     * Holds the plain socket at first, and the SSL socket layered on it once encryption is on.
     */
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public MailTransport(String debugLabel, HostAuth hostAuth) {
        this.debugLabel = debugLabel;
        this.hostAuth = hostAuth;
    }

    public boolean canTrySslSecurity() {
        return hostAuth.shouldUseSsl();
    }

    public boolean canTryTlsSecurity() {
        return (hostAuth.flags & HostAuth.FLAG_TLS) != 0;
    }

    public void open() throws MessagingException {
        try {
            // The socket is stored before connect so that close() in the catch block can release a
            // half-open connection.
            Socket plain = new Socket();
            socket = plain;
            // A port of -1 asks HnUtils.getDefaultPort for a port based on the protocol and on
            // whether SSL is used.
            int port = hostAuth.port == -1 ? HnUtils.getDefaultPort(hostAuth.protocol, canTrySslSecurity()) : hostAuth.port;
            plain.connect(new InetSocketAddress(hostAuth.address, port), CONNECT_TIMEOUT);
            if (canTrySslSecurity()) {
                // With autoClose set to true, closing the SSL socket also closes the plain one
                // beneath it. The handshake starts with the first read or write.
                socket = socketFactory().createSocket(plain, hostAuth.address, port, true);
            } else {
                socket = plain;
            }
            socket.setSoTimeout(READ_TIMEOUT);
            in = new BufferedInputStream(socket.getInputStream(), 1024);
            out = new BufferedOutputStream(socket.getOutputStream(), 512);
        } catch (IOException | GeneralSecurityException e) {
            // The failure is logged, and the socket is closed before the exception is wrapped, so
            // no connection is left open.
            LogUtils.d(TAG, "%s: open failed: %s", debugLabel, e.toString());
            close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    /** Wraps the open plain connection in TLS, after the server agreed to STARTTLS/STLS. */
    public void reopenTls() throws MessagingException {
        try {
            // Fresh streams are built over the TLS socket, and any bytes still buffered by the old
            // input stream are dropped. The server's STARTTLS reply must therefore be read in full
            // before this call.
            socket = socketFactory().createSocket(socket, hostAuth.address, hostAuth.port, true);
            socket.setSoTimeout(READ_TIMEOUT);
            in = new BufferedInputStream(socket.getInputStream(), 1024);
            out = new BufferedOutputStream(socket.getOutputStream(), 512);
        } catch (IOException | GeneralSecurityException e) {
            close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    private SSLSocketFactory socketFactory() throws GeneralSecurityException {
        // When HostAuth asks to trust all certificates, the trust-all factory is used; otherwise
        // the platform's default SSL factory is used.
        return hostAuth.shouldTrustAllCertificates() ? EasServerConnection.trustAllSocketFactory()
                : (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    public boolean isOpen() {
        // True only while a socket is connected and not closed and both streams exist, so it
        // becomes false after close() or a failed open.
        return socket != null && socket.isConnected() && !socket.isClosed() && in != null
                && out != null;
    }

    /**
     * An IOException from closing is ignored, and the fields are always cleared afterwards.
     */
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        socket = null;
        in = null;
        out = null;
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /** Writes the line with CRLF; sensitive lines are logged as given by the caller. */
    public void writeLine(String line, String sensitiveReplacement) throws IOException {
        LogUtils.v(TAG, "%s >>> %s", debugLabel,
                sensitiveReplacement != null ? sensitiveReplacement : line);
        // The line is sent as UTF-8 followed by CRLF and flushed right away, so the server gets
        // the command before the caller starts waiting for the reply.
        out.write(line.getBytes(StandardCharsets.UTF_8));
        out.write('\r');
        out.write('\n');
        out.flush();
    }

    /** Reads one line without its CR LF; a closed stream gives an IOException. */
    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStream stream = getInputStream();
        if (stream == null) {
            throw new IOException("Connection closed");
        }
        int d;
        while ((d = stream.read()) != -1) {
            // Every CR is dropped and the first LF ends the line.
            if (d == '\r') {
                continue;
            } else if (d == '\n') {
                break;
            } else {
                sb.append((char) d);
            }
        }
        // A partial line followed by end of stream is returned as it is; only end of stream before
        // any byte throws.
        if (d == -1 && sb.length() == 0) {
            throw new IOException("End of stream reached");
        }
        String line = sb.toString();
        LogUtils.v(TAG, "%s <<< %s", debugLabel, line);
        return line;
    }
}
