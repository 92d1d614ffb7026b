/*
 * Stores text as UTF-8 bytes in a slice (array, offset, length) of the encoder's buffer and turns
 * it back into text on demand. The constructor encodes with strict error reporting, toString()
 * decodes that same slice, and describeBytes() gives a hex view that toString() returns when
 * decoding fails.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public class TermBytes implements JsonSerializable {
    private static final long serialVersionUID = 0;
    public static final byte[] EMPTY = new byte[0];
    /**
     * The backing array can be longer than the data, so only bytes from offset up to offset +
     * length hold the term.
     */
    private final byte[] bytes;

    private final int offset;

    private final int length;

    public TermBytes(CharSequence string) {
        final CharsetEncoder encoder =
                StandardCharsets.UTF_8
                        .newEncoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT);
        // These defaults stand if encoding throws: an unpaired surrogate char, for example, makes
        // the REPORT encoder fail and leaves an empty term of length 0.
        byte[] inBytes = EMPTY;
        int index = 0;
        int size = 0;
        try {
            final ByteBuffer buffer = encoder.encode(CharBuffer.wrap(string));
            inBytes = buffer.array();
            index = buffer.arrayOffset();
            // the backing array may be larger than the encoded bytes
            size = buffer.remaining();
        } catch (CharacterCodingException e) {
            // text that cannot be encoded is kept as empty bytes
        }
        bytes = inBytes;
        offset = index;
        length = size;
    }

    /**
     * 以十六进制描述字节
     *
     * @return 方括号内以空格分隔的十六进制字节
     */
    public String describeBytes() {
        final StringBuilder result = new StringBuilder();
        result.append('[');
        // sizeMinusOne is the exclusive end index, so the loop visits exactly length bytes, and a
        // length of zero yields "[]".
        for (int i = offset, sizeMinusOne = offset + length; i < sizeMinusOne; i++) {
            if (i > offset) {
                result.append(' ');
            }
            // Masking with 0xFF gives the unsigned value 0 to 255, and no zero padding is added:
            // bytes 0x0A and 0xFF print as "[a ff]", while without the mask 0xFF would print as
            // ffffffff.
            result.append(Integer.toHexString(bytes[i] & 0xFF));
        }
        result.append(']');
        return result.toString();
    }


    @NotNull
    @Override
    public String toString() {
        final CharsetDecoder decoder =
                StandardCharsets.UTF_8
                        .newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            // Only the stored slice is decoded, so spare capacity in the backing array is ignored;
            // malformed bytes fall back to the hex description and are not replaced by substitute
            // characters.
            final CharSequence value = decoder.decode(ByteBuffer.wrap(bytes, offset, length));
            return value.toString();
        } catch (CharacterCodingException e) {
            return describeBytes();
        }
    }
}
