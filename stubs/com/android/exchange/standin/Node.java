// Part of the Exchange ActiveSync server stand-in (see EasStandIn): one WBXML element as a tree,
// read from a request body and written back with the app's own Serializer and tag numbers.
package com.android.exchange.standin;

import com.android.exchange.adapter.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one WBXML element as a tree of tag numbers, text, opaque bytes and children, built by
 * parse and written back through Serializer by write or toWbxml. Unlike the full WBXML format,
 * parse skips the header fields and string table unread and knows only page switches, end, inline
 * strings and opaque data; any other byte becomes a tag numbered page times 64 plus its low six
 * bits, with children read only when bit 0x40 is set.
 */
public class Node {
    public final int tag;
    public String text;
    public byte[] opaque;
    public final List<Node> kids = new ArrayList<>();

    public Node(int tag) {
        this.tag = tag;
    }

    public Node(int tag, String text) {
        this.tag = tag;
        this.text = text;
    }

    public Node add(Node kid) {
        kids.add(kid);
        return this;
    }

    public Node add(int tag, String text) {
        return add(new Node(tag, text));
    }

    /** The first child with the tag, or null. */
    public Node get(int tag) {
        for (Node kid : kids) {
            if (kid.tag == tag) {
                return kid;
            }
        }
        return null;
    }

    public List<Node> all(int tag) {
        final List<Node> found = new ArrayList<>();
        for (Node kid : kids) {
            if (kid.tag == tag) {
                found.add(kid);
            }
        }
        return found;
    }

    /** Text of the first child with the tag (opaque data as UTF-8), or null. */
    public String value(int tag) {
        final Node kid = get(tag);
        if (kid == null) {
            return null;
        }
        return kid.opaque != null ? new String(kid.opaque, StandardCharsets.UTF_8)
                : kid.text != null ? kid.text : "";
    }

    /** Finds the first element with the tag anywhere below this one. */
    public Node find(int tag) {
        for (Node kid : kids) {
            final Node found = kid.tag == tag ? kid : kid.find(tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Node copy() {
        final Node copy = new Node(tag, text);
        copy.opaque = opaque;
        for (Node kid : kids) {
            copy.add(kid.copy());
        }
        return copy;
    }

    public void write(Serializer s) throws IOException {
        if (opaque != null) {
            s.start(tag).opaque(new ByteArrayInputStream(opaque), opaque.length).end();
        } else if (text != null) {
            s.data(tag, text);
        } else if (kids.isEmpty()) {
            s.tag(tag);
        } else {
            s.start(tag);
            for (Node kid : kids) {
                kid.write(s);
            }
            s.end();
        }
    }

    public byte[] toWbxml() throws IOException {
        final Serializer s = new Serializer();
        write(s);
        s.done();
        return s.toByteArray();
    }

    /** Reads a WBXML document; null for an empty body. */
    public static Node parse(byte[] body) throws IOException {
        if (body.length == 0) {
            return null;
        }
        final Reader r = new Reader(body);
        r.pos = 1;
        r.mbInt();
        r.mbInt();
        final int stringTable = r.mbInt();
        r.pos += stringTable;
        final Node root = new Node(-1);
        r.readInto(root);
        return root.kids.isEmpty() ? null : root.kids.get(0);
    }

    private static final class Reader {
        final byte[] b;
        int pos;
        int page;

        Reader(byte[] b) {
            this.b = b;
        }

        int next() throws IOException {
            if (pos >= b.length) {
                throw new IOException("WBXML ends early");
            }
            return b[pos++] & 0xFF;
        }

        int mbInt() throws IOException {
            int result = 0;
            int c;
            do {
                c = next();
                result = (result << 7) | (c & 0x7F);
            } while ((c & 0x80) != 0);
            return result;
        }

        /** Reads the content of parent up to its end token (or the document's end). */
        void readInto(Node parent) throws IOException {
            while (pos < b.length) {
                final int id = next();
                if (id == 0x00) {
                    page = next();
                } else if (id == 0x01) {
                    return;
                } else if (id == 0x03) {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int c;
                    while ((c = next()) != 0) {
                        out.write(c);
                    }
                    final String s = out.toString(StandardCharsets.UTF_8);
                    parent.text = parent.text == null ? s : parent.text + s;
                } else if (id == 0xC3) {
                    final int length = mbInt();
                    parent.opaque = java.util.Arrays.copyOfRange(b, pos, pos + length);
                    pos += length;
                } else {
                    final Node kid = new Node((page << 6) | (id & 0x3F));
                    parent.add(kid);
                    if ((id & 0x40) != 0) {
                        readInto(kid);
                    }
                }
            }
        }
    }
}
