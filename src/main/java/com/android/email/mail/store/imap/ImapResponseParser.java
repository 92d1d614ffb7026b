/*
 * Turns the server's byte stream into ImapResponse objects, one line at a time. readResponse peeks
 * at the first byte. A '+' line becomes a continuation holding its text. Any other line is split
 * into a tag ("*" becomes null) and a first atom. After that, status lines get an optional
 * bracketed code list plus their remaining text as one string, while all other lines are parsed
 * recursively by parseElements into nested ImapList and ImapString elements. Literals are read by
 * exact byte count, so a single call may consume several physical lines. All methods share the one
 * peekable stream, so calls must be made one after another.
 */
package com.android.email.mail.store.imap;

import com.android.baseutils.LogUtils;
import com.android.email.PeekableInputStream;
import com.android.emailcommon.mail.MessagingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads server responses one line (with its literals) at a time.
 */
public class ImapResponseParser {
    private static final String TAG = "ImapResponseParser";

    private final PeekableInputStream in;

    public ImapResponseParser(InputStream in) {
        // Wrapping the stream in PeekableInputStream lets each step look at the next byte before
        // choosing how to parse it, without consuming that byte.
        this.in = new PeekableInputStream(in);
    }

    /** Reads the next response; a closed stream gives an IOException. */
    public ImapResponse readResponse() throws IOException, MessagingException {
        ImapResponse response;
        int c = in.peek();
        if (c == -1) {
            throw new IOException("End of stream reached");
        }
        // A continuation request has no tag and no element structure: everything after '+' is
        // trimmed and stored as a single string.
        if (c == '+') {
            in.read();
            response = new ImapResponse(null, true);
            response.add(new ImapString(readRestOfLine().trim().getBytes(StandardCharsets.UTF_8)));
            return response;
        }
        // The tag is read up to the first space. For example, "A12 OK done" gives "A12", while "*"
        // becomes a null tag so that isTagged() returns false.
        String tag = readUntil(' ');
        response = new ImapResponse("*".equals(tag) ? null : tag, false);
        // For "* 3 EXISTS" this first atom is "3" rather than the keyword, which is why callers
        // ask isDataResponse(1, "EXISTS").
        ImapString first = parseAtom();
        response.add(first);
        // For example, "A1 OK [READ-ONLY] done" yields OK, the list [READ-ONLY] and the string
        // "done". The text is not tokenised, because it may contain quotes or brackets that are
        // not protocol syntax.
        if (ImapResponse.isStatusResponse(first.getString())) {
            skipSpaces();
            if (in.peek() == '[') {
                in.read();
                ImapList code = new ImapList();
                // Parsing stops at the closing ']', which leaves the human-readable text for
                // readRestOfLine.
                parseElements(code, ']');
                response.add(code);
            }
            // readRestOfLine consumes the line end. If the line has no text, an empty string
            // element is still added, so the last element is always a string.
            response.add(new ImapString(readRestOfLine().trim().getBytes(StandardCharsets.UTF_8)));
        } else {
            // Passing '\0' tells parseElements to read up to the end of the line and consume the
            // CRLF.
            parseElements(response, '\0');
        }
        // Continuation lines return earlier, so only tagged and untagged lines are logged here.
        LogUtils.v(TAG, "<<< %s", response);
        return response;
    }

    private void skipSpaces() throws IOException {
        while (in.peek() == ' ') {
            in.read();
        }
    }

    /**
     * Reads up to LF and drops every CR. At end of stream it returns whatever it has collected
     * instead of throwing.
     */
    private String readRestOfLine() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                out.write(c);
            }
        }
        return out.toString("UTF-8");
    }

    /**
     * The end character is consumed but not returned. Unlike readRestOfLine, reaching end of
     * stream here throws.
     */
    private String readUntil(char end) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != end) {
            sb.append((char) c);
        }
        if (c == -1) {
            throw new IOException("End of stream reached");
        }
        return sb.toString();
    }

    /**
     * Parses elements into the list up to the closing char; '\0' means up to the end of the line.
     */
    private void parseElements(ImapList list, char close) throws IOException, MessagingException {
        while (true) {
            skipSpaces();
            int c = in.peek();
            if (c == -1) {
                throw new IOException("End of stream reached");
            }
            // A line end closes the top-level element list. Inside a '(' or '[' that has not been
            // closed yet, it is an error, because such a list must close before the line ends.
            if (c == '\r' || c == '\n') {
                in.read();
                if (c == '\r' && in.peek() == '\n') {
                    in.read();
                }
                if (close == '\0') {
                    return;
                }
                throw new MessagingException("Unexpected end of line in response");
            }
            if (c == close) {
                in.read();
                return;
            }
            // Parentheses and brackets both open a nested list. For example, "[UIDVALIDITY 42]"
            // becomes a list holding the two strings UIDVALIDITY and 42.
            if (c == '(' || c == '[') {
                in.read();
                ImapList sub = new ImapList();
                parseElements(sub, c == '(' ? ')' : ']');
                list.add(sub);
            } else if (c == '"') {
                in.read();
                list.add(parseQuoted());
            } else if (c == '{') {
                in.read();
                list.add(parseLiteral());
            } else {
                list.add(parseAtom());
            }
        }
    }

    /**
     * Reads up to the closing quote, and a backslash makes the next byte literal, so "a\"b" gives
     * a"b. End of stream ends the string without an error.
     */
    private ImapString parseQuoted() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '"') {
            if (c == '\\') {
                c = in.read();
            }
            out.write(c);
        }
        return new ImapString(out.toByteArray());
    }

    private ImapString parseLiteral() throws IOException, MessagingException {
        // In "{5}\r\nhello" the count is "5", so exactly five bytes follow. A count that is not a
        // number fails with a MessagingException.
        String count = readUntil('}');
        int length;
        try {
            length = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            throw new MessagingException("Invalid literal length " + count);
        }
        // CRLF after the length
        if (in.read() == '\r') {
            in.read();
        }
        byte[] data = new byte[length];
        int offset = 0;
        // read() may return fewer bytes than asked for, so the loop keeps reading until the
        // literal is complete. The bytes are stored raw and may include line breaks.
        while (offset < length) {
            int n = in.read(data, offset, length - offset);
            if (n < 0) {
                throw new IOException("End of stream reached");
            }
            offset += n;
        }
        return new ImapString(data);
    }

    /**
     * An atom ends at a space, a bracket, a literal or quote that follows it directly, or the end
     * of the line; a '[' inside an atom (as in BODY[1.2]) is kept together with its ']' in the
     * atom.
     */
    private ImapString parseAtom() throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int c = in.peek();
            if (c == -1 || c == ' ' || c == '(' || c == ')' || c == ']' || c == '{' || c == '"'
                    || c == '\r' || c == '\n') {
                break;
            }
            // A bracket inside an atom is copied up to its matching ']', spaces and parentheses
            // included, so "BODY[HEADER.FIELDS (DATE)]" stays one atom. A '[' at the start is left
            // for parseElements to treat as a list.
            if (c == '[') {
                if (sb.length() == 0) {
                    break;
                }
                int depth = 0;
                // depth counts nested brackets. The copy stops once the matching ']' brings depth
                // back to zero, or at end of stream.
                do {
                    c = in.read();
                    if (c == '[') {
                        depth++;
                    } else if (c == ']') {
                        depth--;
                    }
                    sb.append((char) c);
                } while (depth > 0 && c != -1);
                continue;
            }
            sb.append((char) in.read());
        }
        // Each character holds a single byte from 0 to 255, so ISO_8859_1 restores the exact bytes
        // that were read. getString later decodes them as UTF-8.
        return new ImapString(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
