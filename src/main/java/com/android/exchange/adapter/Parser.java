package com.android.exchange.adapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Pull parser for WBXML, the binary XML of Exchange ActiveSync. A tag is identified by
 * (code page << 6) | token, so the Sync element of page 0 is 5 and Settings (page 18, 0x05)
 * is 1157. Subclasses walk the document with nextTag / getValue / skipTag.
 */
public abstract class Parser {
    public static final int START_DOCUMENT = 0;
    public static final int END_DOCUMENT = 1;
    public static final int START = 2;
    public static final int END = 3;
    public static final int TEXT = 4;
    public static final int OPAQUE = 5;

    private static final int SWITCH_PAGE = 0x00;
    private static final int TOKEN_END = 0x01;
    private static final int ENTITY = 0x02;
    private static final int STR_I = 0x03;
    private static final int STR_T = 0x83;
    private static final int TOKEN_OPAQUE = 0xC3;

    /** Thrown for a malformed document. */
    public static class EasParserException extends IOException {
        private static final long serialVersionUID = 1L;

        public EasParserException() {
            super("WBXML format error");
        }

        public EasParserException(String reason) {
            super(reason);
        }
    }

    /** Thrown when the response has no body at all. */
    public static class EmptyStreamException extends IOException {
        private static final long serialVersionUID = 1L;
    }

    /** Thrown when the document ends before the tag being waited for is closed. */
    public static class EofException extends IOException {
        private static final long serialVersionUID = 1L;
    }

    /** Signals that a big body went to a file instead of memory. */
    public static class BFException extends IOException {
        private static final long serialVersionUID = 1L;
    }

    /** Stream and code page, shared by a parser and the parsers built on it. */
    private static final class Input {
        final InputStream in;
        int page;

        Input(InputStream in) {
            this.in = in;
        }
    }

    private final Input input;
    private int[] startTags = new int[32];
    private int depth;
    private boolean noContent;

    /** The tag of the last start or end element read. */
    public int tag;
    /** The tag of the last start element read. */
    public int currentTag;
    /** Text of the last TEXT token. */
    protected String text;
    private byte[] bytes;

    public Parser(InputStream in) throws IOException {
        input = new Input(in);
        final int version = in.read();
        if (version < 0) {
            throw new EmptyStreamException();
        }
        readMbInt(); // public identifier
        readMbInt(); // charset (UTF-8 is all EAS uses)
        final int stringTableLength = readMbInt();
        for (int i = 0; i < stringTableLength; i++) {
            if (in.read() < 0) {
                throw new EofException();
            }
        }
    }

    /** A parser that reads on from where the given parser stands, with its own tag stack. */
    public Parser(Parser parser) {
        input = parser.input;
        tag = parser.tag;
        currentTag = parser.currentTag;
    }

    /** Tells this parser that it is inside the given (already read) start tag. */
    public void pushTag(int t) {
        if (depth == startTags.length) {
            final int[] grown = new int[depth * 2];
            System.arraycopy(startTags, 0, grown, 0, depth);
            startTags = grown;
        }
        startTags[depth++] = t;
    }

    /** Drops the innermost open tag, whose end another parser consumed. */
    public void popTag() {
        if (depth > 0) {
            depth--;
        }
        noContent = false;
    }

    /**
     * Moves to the next start tag and returns it, or to the end of endingTag and returns END, or
     * to the end of the document and returns END_DOCUMENT (only when endingTag is 0). Tags are
     * never below 5, so they cannot be mistaken for END or END_DOCUMENT.
     */
    public int nextTag(int endingTag) throws IOException {
        if (noContent && tag == endingTag) {
            // An empty element ends where it starts.
            noContent = false;
            return END;
        }
        while (true) {
            final int type = next();
            if (type == START) {
                currentTag = tag;
                return tag;
            } else if (type == END) {
                if (tag == endingTag) {
                    return END;
                }
            } else if (type == END_DOCUMENT) {
                if (endingTag == 0) {
                    return END_DOCUMENT;
                }
                throw new EofException();
            }
        }
    }

    /** Skips the element just started, with everything in it. */
    public void skipTag() throws IOException {
        if (noContent) {
            noContent = false;
            return;
        }
        final int thisTag = tag;
        final int level = depth;
        while (true) {
            final int type = next();
            if (type == END && depth < level) {
                tag = thisTag;
                return;
            } else if (type == END_DOCUMENT) {
                throw new EofException();
            }
        }
    }

    /** Same as {@link #skipTag()}. */
    public void skip() throws IOException {
        skipTag();
    }

    /** Reads and drops the value of the element just started. */
    public void skipValue() throws IOException {
        getValueBytes();
    }

    /** Reads a Status value. */
    public int readStatus() throws IOException {
        return getValueInt();
    }

    /** Text content of the element just started ("" when it is empty); its end is consumed. */
    public String getValue() throws IOException {
        final byte[] value = getValueBytes();
        return new String(value, StandardCharsets.UTF_8);
    }

    public int getValueInt() throws IOException {
        final String value = getValue().trim();
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new EasParserException("Not a number: " + value);
        }
    }

    public String readString() throws IOException {
        return getValue();
    }

    public int readInt() throws IOException {
        return getValueInt();
    }

    /** Content of the element just started as a stream (text or opaque data). */
    public InputStream getValueStream() throws IOException {
        return new ByteArrayInputStream(getValueBytes());
    }

    /** Writes the content of the element just started to the stream. */
    public void writeValueToStream(OutputStream out) throws IOException {
        out.write(getValueBytes());
    }

    private byte[] getValueBytes() throws IOException {
        if (noContent) {
            noContent = false;
            return new byte[0];
        }
        final int thisTag = tag;
        final ByteArrayOutputStream value = new ByteArrayOutputStream();
        while (true) {
            final int type = next();
            if (type == TEXT || type == OPAQUE) {
                value.write(bytes);
            } else if (type == END) {
                break;
            } else if (type == START) {
                throw new EasParserException("Unexpected tag " + tag + " in value of " + thisTag);
            } else if (type == END_DOCUMENT) {
                throw new EofException();
            }
        }
        tag = thisTag;
        return value.toByteArray();
    }

    /** Reads the next token and returns its type. */
    private int next() throws IOException {
        noContent = false;
        while (true) {
            final int id = read();
            switch (id) {
                case -1:
                    return END_DOCUMENT;
                case SWITCH_PAGE:
                    input.page = readByte();
                    break;
                case TOKEN_END:
                    if (depth == 0) {
                        throw new EasParserException("Unbalanced end tag");
                    }
                    tag = startTags[--depth];
                    return END;
                case ENTITY:
                    bytes = new String(Character.toChars(readMbInt())).getBytes(StandardCharsets.UTF_8);
                    return TEXT;
                case STR_I:
                    bytes = readInlineString();
                    return TEXT;
                case STR_T:
                    readMbInt();
                    bytes = new byte[0];
                    return TEXT;
                case TOKEN_OPAQUE: {
                    final int length = readMbInt();
                    bytes = new byte[length];
                    int done = 0;
                    while (done < length) {
                        final int n = input.in.read(bytes, done, length - done);
                        if (n < 0) {
                            throw new EofException();
                        }
                        done += n;
                    }
                    return OPAQUE;
                }
                default:
                    if ((id & 0x80) != 0) {
                        throw new EasParserException("Attributes are not used in EAS");
                    }
                    tag = (input.page << 6) | (id & 0x3F);
                    if ((id & 0x40) != 0) {
                        pushTag(tag);
                    } else {
                        noContent = true;
                    }
                    return START;
            }
        }
    }

    private int read() throws IOException {
        return input.in.read();
    }

    private int readByte() throws IOException {
        final int b = read();
        if (b < 0) {
            throw new EofException();
        }
        return b;
    }

    /** Reads a multi-byte unsigned integer. */
    private int readMbInt() throws IOException {
        int result = 0;
        int b;
        do {
            b = readByte();
            result = (result << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return result;
    }

    private byte[] readInlineString() throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(64);
        int b;
        while ((b = readByte()) != 0) {
            out.write(b);
        }
        return out.toByteArray();
    }
}
