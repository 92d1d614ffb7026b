// Stand-in for the SASL XOAUTH2 sign-in of an OAuth provider's IMAP server, put in front of
// GreenMail's IMAP server (GreenMail 2.1.3 answers every AUTHENTICATE with "Unsupported
// authentication mechanism"; its SMTP server takes AUTH XOAUTH2 itself). It passes the IMAP
// session through unchanged and turns "tag AUTHENTICATE XOAUTH2 <initial response>" into
// "tag LOGIN user token": GreenMail then accepts the token of a user whose password it is.
package signin;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Xoauth2ImapFront {
    private static final Pattern AUTHENTICATE =
            Pattern.compile("^(\\S+) AUTHENTICATE XOAUTH2 (\\S+)\r?\n$", Pattern.CASE_INSENSITIVE);
    private static final Pattern RESPONSE = Pattern.compile("^user=([^\u0001]*)\u0001auth=Bearer ([^\u0001]*)\u0001\u0001$");

    private final ServerSocket serverSocket;
    private final int imapPort;

    /** Listens on a free loopback port for GreenMail's IMAP server on loopback imapPort. */
    public Xoauth2ImapFront(int imapPort) throws IOException {
        this.imapPort = imapPort;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "Xoauth2ImapFront");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                Socket imap = new Socket(InetAddress.getLoopbackAddress(), imapPort);
                Thread back = new Thread(() -> copy(imap, client), "Xoauth2ImapFront-back");
                back.setDaemon(true);
                back.start();
                Thread forth = new Thread(() -> relayCommands(client, imap), "Xoauth2ImapFront-forth");
                forth.setDaemon(true);
                forth.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static void copy(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            in.transferTo(out);
        } catch (IOException e) {
            // one side closed
        } finally {
            close(from, to);
        }
    }

    /** Passes the client's lines on, an XOAUTH2 AUTHENTICATE as LOGIN with the token. */
    private static void relayCommands(Socket client, Socket imap) {
        try (InputStream in = client.getInputStream(); OutputStream out = imap.getOutputStream()) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                line.write(b);
                if (b != '\n') {
                    continue;
                }
                byte[] bytes = line.toByteArray();
                line.reset();
                Matcher command = AUTHENTICATE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
                Matcher response = command.matches() ? RESPONSE.matcher(new String(
                        Base64.decode(command.group(2), Base64.DEFAULT), StandardCharsets.UTF_8)) : null;
                if (response != null && response.matches()) {
                    bytes = (command.group(1) + " LOGIN " + quote(response.group(1)) + " "
                            + quote(response.group(2)) + "\r\n").getBytes(StandardCharsets.UTF_8);
                }
                out.write(bytes);
                out.flush();
            }
        } catch (IOException | IllegalArgumentException e) {
            // one side closed, or an initial response that is no Base64
        } finally {
            close(client, imap);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void close(Socket a, Socket b) {
        try {
            a.close();
            b.close();
        } catch (IOException e) {
            // closing anyway
        }
    }
}
