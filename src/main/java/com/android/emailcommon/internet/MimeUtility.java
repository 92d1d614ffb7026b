package com.android.emailcommon.internet;

import android.text.TextUtils;
import android.util.Base64DataException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.EncoderUtil;
import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.util.CharsetUtil;

/**
 *  Utility class for parsing/processing MIME attachments/data/etc.
 *
 */
public class MimeUtility {
    private static final String LOG_TAG = "MimeUtility";

    // Remainders of a base64 segment length modulo 4
    private static final int CODE_LENGTH_1 = 1;
    private static final int CODE_LENGTH_2 = 2;
    private static final int CODE_LENGTH_3 = 3;

    // GB2312 lead byte ranges
    private static final int AREA_CODE_175 = 0xAF;

    private static final int AREA_CODE_248 = 0xF8;

    private static final int AREA_CODE_254 = 0xFE;

    private static final int AREA_CODE_161 = 0xA1;

    private static final int AREA_CODE_169 = 0xA9;

    private static final int AREA_CODE_176 = 0xB0;

    private static final int AREA_CODE_215 = 0xD7;

    private MimeUtility() {
        throw new UnsupportedOperationException();
    }

    /**
     * Check if the text contains the Unicode replacement char (ufffd)
     * @param text
     * @return true if the replacement char is contained, false otherwise.
     */
    static boolean containsReplacementChar(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // U+FFFD lies in the BMP, so it is a single char.
        char[] replacementChar = Character.toChars(0xfffd);
        for (char c : text.toCharArray()) {
            if (c == replacementChar[0]) {
                return true;
            }
        }
        return false;
    }

    private static final Pattern LINE_BREAK_PATTERN = Pattern.compile("\r\n|\r|\n|\t");

    private static String decodeWords(String encodedWords) {
        return encodedWords == null ? null : DecoderUtil.decodeEncodedWords(encodedWords);
    }

    /**
     * Parses the encoded word between position and end of str as defined in RFC 2047.
     *
     * @param str string holding the encoded word
     * @param position start of "=?"
     * @param end index after "?="
     * @return the parsed item, or null if it is not a valid encoded word.
     */
    private static DecodeItem parseEncodedWord(String str, final int position, final int end) {
        if (TextUtils.isEmpty(str) || position >= end) {
            return null;
        }

        /** 2 means the length of "?= or =?" */
        int charsetStart = position + 2;
        int index = str.indexOf('?', charsetStart);
        // Points at the '?' of the closing "?=". A '?' found there means the charset or encoding
        // part is missing.
        int textEnd = end - 2;

        if (index == -1 || index == textEnd) {
            return null;
        }

        int index2 = str.indexOf('?', index + 1);

        if (index2 == -1 || index2 == textEnd) {
            return null;
        }

        String mimeCharset = str.substring(charsetStart, index);
        String encoding = str.substring(index + 1, index2);
        String text = str.substring(index2 + 1, textEnd);

        String charset = CharsetUtil.toJavaCharset(mimeCharset);
        // An unknown or unsupported charset returns null, so splitEncodedWords keeps the word as
        // raw text.
        if (charset == null) {
            LogUtils.w(LOG_TAG, "MIME charset '" + mimeCharset
                    + "' in encoded word '" + str.substring(position, end)
                    + "' doesn't have a "
                    + "corresponding Java charset");
            return null;
        } else if (!CharsetUtil.isDecodingSupported(charset)) {
            LogUtils.e(LOG_TAG, "Current JDK doesn't support decoding of charset '"
                    + charset + "' (MIME charset '" + mimeCharset
                    + "' in encoded word '" + str.substring(position, end) + "')");
            return null;
        }
        DecodeItem item;
        if (text.length() == 0) {
            // the text is empty, return it as a plain item without encoding and charset
            LogUtils.e(LOG_TAG, "Missing encoded text in encoded word: '"
                    + str.substring(position, end) + "'");
            return new DecodeItem(null, null, text);
        } else {
            item = new DecodeItem();
            item.encoding = encoding;
            item.charset = charset;
            item.text = text;
        }

        return item;
    }

    private static ArrayList<DecodeItem> splitEncodedWords(String subject) {
        if (TextUtils.isEmpty(subject)) {
            return null;
        }
        int begin = 0;
        int end = -1;
        int firstPosition;
        int thirdPosition;
        int forthPosition;
        boolean lastIsEncodingWord = false;
        // Without any "=?" there is nothing to split. The caller then uses the unfolded text as it
        // is.
        if (subject.indexOf("=?") == -1) {
            return null;
        }
        StringBuilder plainAddressBuilder = new StringBuilder();
        ArrayList<DecodeItem> mDecodeItemList = new ArrayList<DecodeItem>();
        while (true) {
            //clear the string buffer
            plainAddressBuilder.delete(0, plainAddressBuilder.length());
            firstPosition = subject.indexOf("=?", begin);
            if (firstPosition == -1) {
                break;
            }
            thirdPosition = subject.indexOf('?', firstPosition + 2);
            if (thirdPosition == -1) {
                break;
            }
            forthPosition = subject.indexOf('?', thirdPosition + 1);
            if (forthPosition == -1) {
                break;
            }

            end = subject.indexOf("?=", forthPosition + 1);
            if (end == -1) {
                break;
            }
            end += 2;
            String str = subject.substring(begin, firstPosition);
            DecodeItem encodedWord = parseEncodedWord(subject, firstPosition, end);
            // An encoded word that is not valid is kept verbatim. It is added as plain text
            // together with the text before it.
            if (encodedWord == null) {
                if (!TextUtils.isEmpty(str)) {
                    plainAddressBuilder.append(str);
                }
                plainAddressBuilder.append(subject.substring(firstPosition, end));
                mDecodeItemList.add(new DecodeItem(null, null, plainAddressBuilder.toString()));
            } else {
                // whitespace between two encoded words is dropped
                if ((!lastIsEncodingWord || !CharsetUtil.isWhitespace(str))
                        && !TextUtils.isEmpty(str)) {
                    plainAddressBuilder.append(str);
                    mDecodeItemList.add(new DecodeItem(null, null, plainAddressBuilder.toString()));
                }
                mDecodeItemList.add(encodedWord);
            }
            // Only a valid encoded word sets this flag, so whitespace after an invalid word is
            // kept.
            lastIsEncodingWord = encodedWord != null;
            begin = end;
        }
        DecodeItem mDecodeItem = null;
        // The remaining tail is always added as the last plain item, even when it is empty. The
        // builder was cleared at the top of the last loop pass.
        StringBuilder builder = plainAddressBuilder.append(subject.substring(begin));
        mDecodeItem = new DecodeItem(null, null,
                builder.toString());
        mDecodeItemList.add(mDecodeItem);
        return mDecodeItemList;
    }

    /**
     * Join multiple decode items
     */
    private static String joinDecodeItems(ArrayList<DecodeItem> itemList) {
        if (itemList == null || itemList.size() == 0) {
            return null;
        }

        ArrayList<DecodeItem> tmpList = new ArrayList<DecodeItem>();
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            DecodeItem item = itemList.get(i);
            // Adjacent items with the same encoding and charset are merged, so bytes of one
            // character split across encoded words decode together. Plain items have null encoding
            // and charset, so they also merge with each other. Items with an unknown encoding are
            // never merged.
            if ((tmpList.size() == 0) || !TextUtils.equals(tmpList.get(tmpList.size() - 1).encoding, item.encoding)
                    || !TextUtils.equals(tmpList.get(tmpList.size() - 1).charset, item.charset)
                    || ((!TextUtils.isEmpty(item.encoding)) && (!"Q".equalsIgnoreCase(item.encoding) && !"B".equalsIgnoreCase(item.encoding)))) {
                tmpList.add(item);
            } else {
                DecodeItem oldItem = tmpList.get(tmpList.size() - 1);
                oldItem.text += item.text;
            }
        }

        // merged encoding word decode
        StringBuilder allText = new StringBuilder();
        size = tmpList.size();
        for (int i = 0; i < size; i++) {
            String first = decodeItem(tmpList.get(i));
            // A null decode result adds nothing to the output.
            if (first == null) {
                first = "";
            }

            allText.append(first);
        }

        return allText.toString();
    }

    public static String fixIso88591Charset(String code) {
        if (!HnUtils.isChineseLocale()) {
            return code;
        }

        if (TextUtils.isEmpty(code)) {
            return code;
        }
        String str = EncoderUtil.encodeEncodedWord(code, EncoderUtil.Usage.WORD_ENTITY);
        // The encoder picks ISO-8859-1 only when every character fits in Latin-1, so getBytes then
        // gives the original bytes back for re-reading.
        if (str.startsWith("=?ISO-8859-1?")) {
            try {
                byte[] data = code.getBytes("ISO-8859-1");
                boolean replaceFlag = false;
                String codeHead = "";
                // GB2312 is tested before UTF-8 here, the reverse of fixPlainTextCharset. Bytes
                // that pass both checks are read as GB2312.
                if (isGb2312Bytes(data)) {
                    LogUtils.d(LOG_TAG, "rebuildCodeForChinaRegion->we will replace ISO_8859 to GB_2312");
                    codeHead = "=?gb2312?";
                    str = str.replace("=?ISO-8859-1?", codeHead);
                    replaceFlag = true;
                } else if (MimeUtility.isUtf8Bytes(data)) {
                    codeHead = "=?UTF-8?";
                    str = str.replace("=?ISO-8859-1?", codeHead);
                    replaceFlag = true;
                }
                if (replaceFlag) {
                    code = unfoldAndDecode(str);
                }
            } catch (UnsupportedEncodingException e) {
                LogUtils.w(LOG_TAG, "code.getBytes error");
            }
        }

        return code;
    }

    /**
     * Re-reads plain text as UTF-8 or GB2312 when its bytes in the detected charset
     * look like one of them.
     */
    public static String fixPlainTextCharset(String text) {
        if (!HnUtils.isChineseLocale()) {
            return text;
        }

        // Text that still holds "=?" is left for the encoded-word decoding path.
        if (TextUtils.isEmpty(text) || text.contains("=?")) {
            return text;
        }

        String charsetMultiLanguage = getTextCharsetName(text);
        if (TextUtils.isEmpty(charsetMultiLanguage)) {
            return text;
        }

        try {
            byte[] data = text.getBytes(charsetMultiLanguage);
            // UTF-8 is tested before GB2312, so bytes that pass both are read as UTF-8.
            if (isUtf8Bytes(data)) {
                LogUtils.d(LOG_TAG, "change the charset from %s to UTF8", charsetMultiLanguage);
                return new String(data, "UTF-8");
            } else if (isGb2312Bytes(data)) {
                LogUtils.d(LOG_TAG, "change the charset from %s to GB2312", charsetMultiLanguage);
                return new String(data, "GB2312");
            } else {
                return text;
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(LOG_TAG, "UnsupportedEncodingException: " + charsetMultiLanguage);
            return text;
        }
    }

    /**
     * Rebuild code
     */
    public static String rebuildCodeIfNeeded(String code, String replace, String replacement) {
        if (!HnUtils.isChineseLocale()) {
            return code;
        }

        if (!TextUtils.isEmpty(code) && !code.contains("=?")) {
            LogUtils.d(LOG_TAG, "rebuildCodeIfNeeded->we will rebuild code");
            code = EncoderUtil.encodeEncodedWord(code, EncoderUtil.Usage.WORD_ENTITY);
            code = replaceCodingHead(code, replace, replacement);
        }

        return code;
    }

    /**
     * Replaces oldHead with newHead and decodes the result when code starts with oldHead.
     * A null code gives an empty string.
     */
    private static String replaceCodingHead(String code, String oldHead, String newHead) {
        if (code == null) {
            return "";
        } else if (code.startsWith(oldHead)) {
            LogUtils.d(LOG_TAG, "replaceCodingHeadIfNeeded->we will replace " + oldHead + " to "
                    + newHead);
            // replace changes every occurrence of oldHead, not just the leading one.
            return DecoderUtil.decodeEncodedWords(code.replace(oldHead, newHead));
        }
        return code;
    }

    /**
     * Delete all tab/\r/\n everywhere, then decode it
     */
    private static String decodeHeader(String code) {
        // remove \r,\n,\t
        String newCode = MimeUtility.removeLineBreaks(code);
        ArrayList<DecodeItem> itemList = splitEncodedWords(newCode);
        if (itemList == null || itemList.size() == 0) {
            return newCode;
        } else {
            return joinDecodeItems(itemList);
        }
    }

    /**
     * Returns true if the data has non-ASCII bytes and they look like GB2312 byte pairs.
     */
    public static boolean isGb2312Bytes(final byte[] data) {
        // Starts true and turns false once any byte with the high bit is seen, so the inverted
        // result is true only when at least one non-ASCII byte was found and every checked pair
        // passed. Empty or pure ASCII data gives false. data must not be null.
        boolean isGb2312 = true;
        // Stops one short of the end, so a lead byte in the last position is never checked and
        // needs no trail byte.
        for (int i = 0; i < data.length - 1; i++) {
            int code = data[i] & 0xFF;
            if ((code & 0x80) != 0x00) {
                // Lead bytes 0xAA-0xAF and 0xF8-0xFE reject the whole input at once.
                if (code >= 170 && code <= AREA_CODE_175
                        || code >= AREA_CODE_248 && code <= AREA_CODE_254) {
                    return false;
                }
                if (code >= AREA_CODE_161 && code <= AREA_CODE_169
                        || code >= AREA_CODE_176 && code <= AREA_CODE_215
                        || code >= 216 && code <= 247) {
                    // Consumes the trail byte so the loop does not read it again as a lead. For
                    // example, 0xD6 0xD0 passes because 0xD6 lies in 0xB0-0xD7 and 0xD0 in
                    // 0xA1-0xFE.
                    int code2 = data[++i] & 0xFF;
                    if (code2 < 0xA1 || code2 > 0xFE) {
                        return false;
                    }
                }
                // Other high bytes (0x80-0xA0 and 0xFF) mark the data as non-ASCII without any
                // trail check.
                isGb2312 = false;
            }
        }
        return !isGb2312;
    }

    public static boolean isUtf8Bytes(byte[] data) {
        if (data == null) {
            return false;
        }

        int length = data.length;
        for (int i = 0; i < length; i++) {
            if ((data[i] & 0x80) == 0) {
                continue;
            }

            // count becomes the number of leading 1 bits of the lead byte, which is the sequence
            // length. For example, 0xE4 gives 3. More than four rejects the input.
            int count = 0;
            // search until first bit is 0
            for (int mask = 0x80; (data[i] & mask) != 0; mask >>= 1) {
                count++;
                if (count > 4) {
                    return false;
                }
            }

            // A lone 10xxxxxx byte with count 1 cannot start a sequence.
            if (count <= 1) {
                return false;
            }

            for (int j = 1; j < count; j++) {
                if ((i + j) >= length) {
                    return false;
                }
                // A following byte passes only when its top two bits are 10. A sequence that runs
                // past the end of the array rejects the input.
                if ((data[i + j] & 0xC0) != 0x80) {
                    return false;
                }
            }

            // Skips the following bytes. For 0xE4 0xB8 0xAD, i moves past both 0xB8 and 0xAD.
            // Empty or all-ASCII data returns true.
            i += (count - 1);
        }

        return true;
    }

    /**
     * Collects the viewable parts and the attachments of a part.
     *
     * @param part to be handled part
     * @param viewables ArrayList for holding viewable parts
     * @param attachments ArrayList for holding attachments
     */
    public static void collectBodyParts(
            final Part part,
            final ArrayList<Part> viewables,
            final ArrayList<Part> attachments) {

        // Computed for the part itself, so it decides between viewable and attachment only for
        // leaf parts.
        boolean skipAttachment = isInlinePart(part, null);

        String contentTypeHeader = part.getMimeType();
        // getMimeType must not return null here.
        String mimeType = contentTypeHeader.toLowerCase(Locale.ENGLISH);
        if (part.getBody() instanceof Multipart) {
            // Every Multipart body reaching here is cast to MimeMultipart. Any other Multipart
            // type throws ClassCastException.
            MimeMultipart multipart = (MimeMultipart) part.getBody();
            boolean foundHtml = false;
            boolean isAlternative = multipart.getSubTypeForTest().equals("alternative");
            // Prefer text/html in a multipart/alternative.
            if (isAlternative) {
                for (int i = 0; i < multipart.getCount(); i++) {
                    if (multipart.getBodyPart(i).isMimeType("text/html")) {
                        foundHtml = true;
                        break;
                    }
                }
            }
            for (int i = 0; i < multipart.getCount(); i++) {
                Part bodyPart = multipart.getBodyPart(i);
                // When an alternative holds text/html, its text/plain siblings are skipped so the
                // same content is not shown twice.
                if (!(foundHtml && bodyPart.isMimeType("text/plain"))) {
                    collectBodyParts(bodyPart, viewables, attachments);
                }
            }
        } else if (part.getBody() instanceof Message) {
            collectBodyParts((Message) part.getBody(), viewables, attachments);
        } else if (skipAttachment && (mimeType.startsWith("text/html")
                || mimeType.startsWith("text/plain"))) {
            viewables.add(part);
        } else {
            // With S/MIME enabled, S/MIME parts are never listed as attachments.
            if (!HnUtility.isSmimeEnabled() || !SmimeUtilities.isSmime(part)) {
                attachments.add(part);
            }
        }
    }

    /**
     * Remove line breaks from input strings, if any; if null then return null
     * @return New string with any line breaks removed
     */
    public static String removeLineBreaks(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = LINE_BREAK_PATTERN.matcher(text);
        // When nothing matches, the same string instance is returned.
        if (matcher.find()) {
            matcher.reset();
            text = matcher.replaceAll("");
        }
        return text;
    }

    /**
     * Decode  qp/base64 headers
     * @param code need to decode string
     * @return the return string maybe removed line breaks.
     */
    public static String unfoldAndDecode(String code) {
        if (code == null) {
            LogUtils.w(LOG_TAG, "unfoldAndDecode->code is null");
            return "";
        }
        // Taken only when both UTF-8 B and Q words are present. Each piece up to a "?=" is then
        // decoded on its own, so adjacent words are never merged and whitespace between them is
        // kept.
        if (code.toLowerCase(Locale.ENGLISH).contains("=?utf-8?b?")
                && code.toLowerCase(Locale.ENGLISH).contains("=?utf-8?q?")) {
            StringBuffer decodingCode = new StringBuffer();
            // split drops the "?=" delimiters, so every piece but the last has it appended back.
            String[] codes = code.split("\\?=", -1);
            for (int i = 0; i < codes.length; i++) {
                decodingCode.append(decodeHeader(
                        i == codes.length - 1 ? codes[i] : codes[i] + "?="));
            }
            return decodingCode.toString();
        }
        return decodeHeader(code);
    }

    /**
     * Decodes a stream by its content-transfer-encoding into a temporary file body.
     *
     * @param in The encoded stream
     * @param contentTransferEncoding The content-transfer-encoding of the stream
     * @return The body holding the decoded data
     * @throws IOException
     */
    public static Body decodeToTempBody(InputStream in, String contentTransferEncoding)
            throws IOException {
        InputStream fixedInputStream = wrapTransferDecoderAndroid(in, contentTransferEncoding);

        BinaryTempFileBody tempBody = new BinaryTempFileBody(contentTransferEncoding);
        OutputStream tmpOut = tempBody.getOutputStream();
        // android.util.Base64InputStream throws Base64DataException on bad input. Catching it
        // keeps the bytes decoded so far. The input stream is not closed here.
        try {
            // decoding the stream of
            IOUtils.copy(fixedInputStream, tmpOut);
        } catch (Base64DataException be) {
            // Malformed base64: keep what was decoded so far
        } finally {
            tmpOut.close();
        }
        return tempBody;
    }

    /**
     * Decode an item encoded using the "Q" or "B" encoding.
     *
     * @param item The item need to be decoded
     * @return The decoded string
     */
    private static String decodeItem(DecodeItem item) {
        if (item == null) {
            return null;
        }

        if (TextUtils.isEmpty(item.encoding) || TextUtils.isEmpty(item.charset) || TextUtils.isEmpty(item.text)) {
            return item.text;
        }

        if (item.encoding.equalsIgnoreCase("Q")) {
            return decodeWords(item.toEncodedWord());
        }

        if (item.encoding.equalsIgnoreCase("B")) {
            StringBuffer decodeCode = new StringBuffer();
            DecodeItem newItem = new DecodeItem(item.encoding, item.charset, null);
            // Splitting on runs of '=' lets several B words merged by joinDecodeItems decode even
            // when inner padding sits between them. Empty pieces are skipped.
            String[] codes = item.text.split("[=]+");
            /**
             * Each segment is decoded alone: one extra char is dropped,
             * otherwise padding is added up to a multiple of 4.
             */
            for (String code : codes) {
                if (!TextUtils.isEmpty(code)) {
                    // For example, "SGk=SGk" splits into "SGk" and "SGk". Each has length % 4 == 3
                    // and becomes "SGk=", so the result is "HiHi".
                    int length = code.length() % 4;
                    if (length == CODE_LENGTH_1) {
                        code = code.substring(0, code.length() - 1);
                    } else if (length == CODE_LENGTH_2) {
                        code = code + "==";
                    } else if (length == CODE_LENGTH_3) {
                        code = code + "=";
                    }
                    newItem.text = code;
                    decodeCode.append(decodeWords(newItem.toEncodedWord()));
                }
            }
            return decodeCode.toString();
        }

        LogUtils.e(LOG_TAG, "Warning: Unknown encoding in encoded word '"
                + item.text + "'");

        // An encoding other than Q or B comes back unchanged as its raw encoded word.
        return item.toEncodedWord();
    }

    /** The narrowest charset that holds the text: US-ASCII, ISO-8859-1 or UTF-8. */
    private static String getTextCharsetName(String text) {
        String name = "US-ASCII";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 0xFF) {
                return "UTF-8";
            } else if (c > 0x7F) {
                name = "ISO-8859-1";
            }
        }
        return name;
    }

    /** Guesses the charset of undeclared text bytes: UTF-8, then GB2312, else ISO-8859-1. */
    private static String detectCharset(byte[] data) {
        if (isUtf8Bytes(data)) {
            return "UTF-8";
        }
        return isGb2312Bytes(data) ? "GB2312" : "ISO-8859-1";
    }

    private static String detectStreamCharset(ByteArrayOutputStream tmp) {
        String charset = null;
        try {
            charset = detectCharset(tmp.toByteArray());
            LogUtils.d(LOG_TAG, "emailCharsetDetect->Body Stream charset is: " + charset);
            String bodyContent = tmp.toString(charset).toLowerCase(Locale.ENGLISH);
            if (bodyContent.contains("charset=")) {
                int pos = bodyContent.indexOf("charset=");
                String search = bodyContent.substring(pos);
                int end = search.indexOf("\">");
                // "charset=" is 8 characters, so at least one character must lie before the
                // closing quote. For example, charset=gb2312"> gives gb2312. It is used only if it
                // maps to a Java charset.
                if (end > 8) {
                    String cs = search.substring(8, end).trim();
                    LogUtils.d(LOG_TAG, "emailCharsetDetect->search " + cs);
                    if (!TextUtils.isEmpty(cs) && (CharsetUtil.toJavaCharset(cs) != null)) {
                        charset = CharsetUtil.toJavaCharset(cs);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.w(LOG_TAG, "emailCharsetDetect->e:" + e);
        }
        return charset;
    }

    /**
     * Extract all cid references from inline attachment body.
     */
    public static ArrayList<String> extractCidReferences(String body) {
        ArrayList<String> attachments = new ArrayList<String>();
        if (TextUtils.isEmpty(body)) {
            return attachments;
        }
        Matcher matcher = CID_PATTERN.matcher(body);
        while (matcher.find()) {
            // Group 2 is the id after "cid:", ending at a quote, whitespace, '>' or '/'. For
            // example, <img src="cid:abc@x"> gives abc@x.
            attachments.add(matcher.group(2));
        }
        return attachments;
    }

    // Matches cid references in img src and background attributes.
    private static final Pattern CID_PATTERN = Pattern.compile(
            "(background|<img\\s+.*?src)\\s*=\\s*\"?cid:([^\"\\s>/]+)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Folds the given string at whitespace when it does not fit in a 76 character line.
     */
    public static String foldLines(String s, int prefixIndent) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        if (prefixIndent < 0) {
            return s;
        }

        int n = s.length();
        if (prefixIndent + n <= 76) {
            return s;
        }
        // Starting at -prefixIndent counts the prefix in the first line. With prefixIndent 10, the
        // first line takes at most 66 characters of s.
        int spacepos = -prefixIndent;
        StringBuilder sb = new StringBuilder();
        int i = indexOfWhitespace(s, 0);
        while (i != n) {
            int nextSpacepos = indexOfWhitespace(s, i + 1);
            // A break goes before the whitespace, which then starts the continuation line. A
            // single word longer than 76 characters is never split.
            if (nextSpacepos - spacepos > 76) {
                sb.append(s.substring(max(0, spacepos), i)).append("\r\n");
                spacepos = i;
            }
            i = nextSpacepos;
        }
        sb.append(s.substring(max(0, spacepos)));
        return sb.toString();
    }

    /**
     * Returns the length of s when no space or tab follows, which ends the loop in foldLines.
     */
    private static int indexOfWhitespace(String s, int idx) {
        int n = s.length();
        while (idx < n) {
            char c = s.charAt(idx);
            if (c == ' ' || c == '\t') {
                break;
            }
            idx++;
        }
        return idx;
    }

    private static int max(int value1, int value2) {
        return value1 > value2 ? value1 : value2;
    }

    public static String encodeAndFold(String raw, int usedCharacters) {
        String encode = EncoderUtil.encodeIfNecessary(raw, EncoderUtil.Usage.TEXT_TOKEN, usedCharacters);
        return foldLines(encode, usedCharacters);
    }

    /**
     * Encodings other than quoted-printable and base64 return the stream unchanged.
     */
    public static InputStream wrapTransferDecoder(final InputStream in, String transferEncoding) {
        InputStream ret = in;
        if (transferEncoding != null) {
            String mt = getHeaderParameter(transferEncoding, null);
            if("quoted-printable".equalsIgnoreCase(mt)) {
                ret = new QuotedPrintableInputStream(in);
            } else if ("base64".equalsIgnoreCase(mt)) {
                ret = new Base64InputStream(in);
            }
        }
        return ret;
    }

    /**
     * Returns the header field parameter.
     * @param headerValue e.g. Content-Type value
     * @param parameterName e.g. "boundary"; if null, then return the first part of the header value
     * @return the parameter value, absent any quotes or extraneous whitespace
     */
    public static String getHeaderParameter(String headerValue, String parameterName) {
        if (headerValue == null) {
            return null;
        }
        // Folded headers are joined first, so a parameter split across lines is still found. Tabs
        // are removed too.
        headerValue = removeLineBreaks(headerValue);
        String[] parts = headerValue.split(";");
        if (parameterName == null) {
            // No parameter name: return the main value.
            return parts[0].trim();
        }
        parameterName = parameterName.toLowerCase(Locale.ENGLISH);
        // Only name and filename go through extractHeaderParameter, which allows ';' inside a
        // quoted value.
        if (parameterName.equals("name") || parameterName.equals("filename")) {
            return unquote(extractHeaderParameter(headerValue, parameterName));
        }
        for (String part : parts) {
            part = part.trim();
            String partLowerCase = part.toLowerCase(Locale.ENGLISH);
            // Parameters are matched by prefix and the first match wins. For example,
            // "charset=utf-8" gives utf-8.
            if (partLowerCase.startsWith(parameterName)) {
                return unquote(part);
            }
        }
        return null;
    }

    /**
     * Wrap an input stream in the appropriate decoder.
     * @param in The (encoded) input stream.
     * @param transferEncoding The content-transfer-encoding of that data.
     */
    public static InputStream wrapTransferDecoderAndroid(final InputStream in, String transferEncoding) {
        InputStream ret = in;
        if (transferEncoding != null) {
            String mt = getHeaderParameter(transferEncoding, null);
            if ("quoted-printable".equalsIgnoreCase(mt)) {
                ret = new QuotedPrintableInputStream(in);
            } else if ("base64".equalsIgnoreCase(mt)) {
                // This base64 decoder throws Base64DataException on malformed data, unlike the
                // mime4j one in wrapTransferDecoder.
                ret = new android.util.Base64InputStream(in, android.util.Base64.DEFAULT);
            }
        }
        return ret;
    }

    // Extracts the "name=..." part of a header value; a quoted value may contain ';'.
    private static String extractHeaderParameter(String headerValue, String parameterName) {
        String val = headerValue.toLowerCase(Locale.ENGLISH);
        int start = val.indexOf(parameterName);
        if (start < 0) {
            return null;
        }
        int semi = headerValue.indexOf(";", start);
        int firstQuote = headerValue.indexOf("\"", start);
        // For example, with filename="a;b.txt"; size=5 the first ';' lies inside the quotes. The
        // end moves to the ';' after the closing quote, giving filename="a;b.txt".
        if ((firstQuote > 0) && (firstQuote < semi)) {
            // We have a quoted value...
            int secondQuote = headerValue.indexOf("\"", firstQuote + 1);
            if (semi < secondQuote) {
                LogUtils.w(LOG_TAG, "file name contains special char: ;");
                semi = headerValue.indexOf(";", secondQuote);
            }
        }
        if (semi < 0) {
            return headerValue.substring(start);
        } else {
            return headerValue.substring(start, semi);
        }
    }

    /**
     * Returns the value after the first '=' with surrounding double-quotes stripped,
     * ie. name="filename.ext" becomes filename.ext.
     * @param s string to process, presumably a boundary or name.
     * @return unquoted string.
     */
    private static String unquote(String s) {
        if (s == null) {
            return null;
        }
        // Splits at the first '=' only, so a="x=y" gives x=y. A string with no '=' gives null.
        String[] stringPairs = s.split("=", 2);
        if (stringPairs.length < 2) {
            return null;
        }
        s = stringPairs[1].trim();
        // Quotes are stripped only when both ends have one. A lone '"' is left as it is.
        if (s.startsWith("\"") && s.endsWith("\"") && s.length() > 1) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    /**
     * Reads the text of a text/* part, using its charset, a detected one or ASCII.
     *
     * @param part The part to be read.
     * @return The text, or null
     */
    public static String getTextFromPart(Part part) {
        try {
            if (part != null && part.getBody() != null) {
                String mimeType = part.getMimeType();
                if (mimeType != null && matchesMimeType(mimeType, "text/*")) {
                    InputStream in = part.getBody().getInputStream();

                    ByteArrayOutputStream tmp = new ByteArrayOutputStream();
                    if (in != null) {
                        try {
                            IOUtils.copy(in, tmp);
                        } finally {
                            in.close();
                        }
                    }

                    // Charset order is the declared one, then a detected one, then ASCII.
                    String charset = getHeaderParameter(part.getContentType(), "charset");
                    if (!TextUtils.isEmpty(charset)) {
                        charset = CharsetUtil.toJavaCharset(charset);
                    }
                    if (TextUtils.isEmpty(charset)) {
                        LogUtils.d(LOG_TAG, "getTextFromPart-> charset == null, we detect charset type");
                        charset = detectStreamCharset(tmp);
                    }
                    if (TextUtils.isEmpty(charset)) {
                        LogUtils.d(LOG_TAG, "getTextFromPart-> charset == null,we set charset = ASCII");
                        charset = "ASCII";
                    }

                    // An unsupported charset name throws UnsupportedEncodingException. That is an
                    // IOException, so the method returns null.
                    String stream = tmp.toString(charset);

                    tmp.close();

                    return stream;
                }
            }
        } catch (OutOfMemoryError oom) {
            LogUtils.e(LOG_TAG, "Unable to getTextFromPart " + oom.toString());
        } catch (MessagingException me) {
            LogUtils.e(LOG_TAG, "Unable to getTextFromPart MessagingException" + me.toString());
        } catch (IllegalArgumentException ia) {
            LogUtils.e(LOG_TAG, "Unable to getTextFromPart IllegalArgumentException" + ia.toString());
        } catch (IOException ioe) {
            LogUtils.e(LOG_TAG, "Unable to getTextFromPart IOException" + ioe.toString());
        } catch (ArithmeticException ae) {
            LogUtils.e(LOG_TAG, "Unable to getTextFromPart ArithmeticException" + ae.toString());
        }
        return null;
    }

    /**
     * Returns true if the given mimeType matches the matchAgainst specification.
     *
     * @param mimeType A MIME type to check.
     * @param matchAgainst A MIME type to check against. May include wildcards such as image/* or
     * asterisks.
     * @return true if the mimeType matches
     */
    public static boolean matchesMimeType(String mimeType, String matchAgainst) {
        if (TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(matchAgainst)) {
            return false;
        }
        // Create regex pattern from wildcard
        matchAgainst = matchAgainst.replaceAll("\\*", "\\.\\*");
        Pattern p = Pattern.compile(matchAgainst, Pattern.CASE_INSENSITIVE);

        // If we match, return true
        return p.matcher(mimeType).matches();
    }

    /**
     * Checks to see if the given mimeType matches any of the matchAgainst specifications.
     * @param mimeType A MIME type to check.
     * @param matchAgainst An array of possible MIME types to match against. May include wildcards.
     * @return true if it matches, otherwise false
     */
    public static boolean matchesAnyMimeType(String mimeType, String[] matchAgainst) {
        for (String matchType : matchAgainst) {
            if (matchesMimeType(mimeType, matchType)) {
                return true;
            }
        }
        return false;
    }

    /** Same as {@link #matchesAnyMimeType(String, String[])}. */
    public static boolean mimeTypeMatches(String mimeType, String[] matchAgainst) {
        return matchesAnyMimeType(mimeType, matchAgainst);
    }

    /**
     * Short-hand for {@link #matchesMimeType(String, String)} that checks to see if a mime type
     * is an image (image/*).
     */
    public static boolean isImageType(String mimeType) {
        return matchesMimeType(mimeType, "image/*");
    }

    /**
     * Short-hand for {@link #matchesMimeType(String, String)} that checks to see if a mime type
     * is an video (video/*).
     */
    public static boolean isVideoType(String mimeType) {
        return matchesMimeType(mimeType, "video/*");
    }

    /**
     * Checks a Part to see if it is suitable to be treated as an inline part
     * @param part to be handled part
     * @param inlineAttReferences downloaded inline attachment ids
     */
    public static boolean isInlinePart(final Part part, ArrayList<String> inlineAttReferences) {
        return isInlineAttachment(part, inlineAttReferences, null);
    }

    /**
     * Checks a Part to see if it is a suitable inline attachment or not
     * @param part to be handled part
     * @param inlineAttReferences downloaded inline attachment ids
     * @param contentId downloaded inline attachment's content ID
     */
    public static boolean isInlineAttachment(final Part part,
            ArrayList<String> inlineAttReferences, String contentId) {
        final String contentDisposition = part.getDisposition();
        // This branch is entered when the part has a disposition other than "inline", or when
        // contentId passes isAttachmentContentId. Otherwise the part is inline.
        if ((AttachmentUtilities.isAttachmentContentId(contentId)
                || !TextUtils.isEmpty(getHeaderParameter(contentDisposition, null)))
                && !"inline".equalsIgnoreCase(getHeaderParameter(contentDisposition, null))) {
            // A part whose content id is referenced in the body html is shown inline.
            final String partId = part.getContentId();
            if (!TextUtils.isEmpty(partId) && inlineAttReferences != null) {
                for (int i = 0, count = inlineAttReferences.size(); i < count; i++) {
                    final String inlineAttRef = inlineAttReferences.get(i);
                    // Matches by substring, so a reference only has to contain the part's content
                    // id. isInlinePart passes null references, so this branch always returns false
                    // for it.
                    if (inlineAttRef.contains(partId)) {
                        //inline attachment
                        LogUtils.i(LOG_TAG, "inline att find in body html");
                        return true;
                    }
                }
            }

            return false;
        }

        return true;
    }

    /**
     * Items with null encoding and charset hold plain text. The others hold the charset, the
     * encoding and the text between the encoded-word delimiters.
     */
    static class DecodeItem {
        String encoding;    //Q,B
        String charset;
        String text;

        DecodeItem() {
        }

        DecodeItem(String encoding, String charset, String text) {
            this.encoding = encoding;
            this.charset = charset;
            this.text = text;
        }

        public String toEncodedWord() {
            return new StringBuffer().append("=?").append(charset).append("?").append(encoding).append("?").append(text).append("?=").toString();
        }
    }
}
