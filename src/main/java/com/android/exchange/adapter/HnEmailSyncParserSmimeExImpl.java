/*
 * Adds S/MIME handling to the EAS mail sync parser; most hooks do nothing unless the S/MIME
 * feature was enabled when the object was built. During parsing, mimeBodyParser tags S/MIME
 * messages and keeps their raw source, while saveMimeAttachments builds a name-to-Content-ID map.
 * updateAttContentId later uses that map to mark matching attachments inline, unless addContentId
 * already recorded the ID. After the commit, postCommit gives new messages their row ids and
 * stores the cached S/MIME content. For large item-operation fetches, createBigFile writes the
 * body to a temp file, and that drives gotoBigfileProcessIfNeeded, isFileSaved, changeFile and
 * getInputStream.
 */
package com.android.exchange.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.android.emailcommon.security.SmimeCacheTools;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.exchange.Eas;
import com.android.exchange.eas.EasSyncMail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class HnEmailSyncParserSmimeExImpl extends HnEmailSyncParserSmimeEx {
    private static final String TAG = "HnEmailSyncParserSmimeExImpl";
    public static final int BUFF_SIZE = 4096;
    private boolean mIsSmimeEnabled;
    /**
     * Keyed by attachment file name, or by part index plus name when the name repeats; each value
     * is that part's Content-ID.
     */
    private Map<String, String> mMimeAttContentIds;
    /**
     * Content-IDs reported through addContentId; an ID found here is not treated as inline by
     * updateAttContentId.
     */
    private List<String> mContenIdList;
    /**
     * Set by createBigFile once it writes a body to a temp file; read by isFileSaved and
     * gotoBigfileProcessIfNeeded.
     */
    private boolean mIsSaveFile;
    private boolean mIsUsedByItemOperation;

    public HnEmailSyncParserSmimeExImpl() {
        mMimeAttContentIds = new HashMap<>();
        mContenIdList = new ArrayList<>();
        // Read once, so later changes to the feature setting do not reach this instance, except in
        // isFileSaved, which reads it again.
        mIsSmimeEnabled = SmimeUtilities.isHnSmimeEnabled();
    }

    @Override
    public void mimeBodyParser(MimeMessage message, Message msg, byte[] bytes, File received)
            throws MessagingException {
        if (!mIsSmimeEnabled) {
            return;
        }
        // Non-S/MIME messages and a null msg leave the message untouched.
        if (SmimeUtilities.isSmime(message) && msg != null) {
            if (received == null) {
                // With no spill file, the raw bytes are decoded with the platform default charset
                // and cached against msg; with a file, only its path is kept.
                String src = new String(bytes, Charset.defaultCharset());
                SmimeCacheTools.cacheMessage(src, msg);
            } else {
                msg.filePath = received.getPath();
            }

            // 1: smime, 0x10: encrypted, 2: signed
            msg.security = 1;
            // Enveloped data wins over signed: an enveloped message ends with security 0x11, a
            // signed one with 3, and anything else stays at 1 with a warning.
            if (SmimeUtilities.isEnvelopedData(message)) {
                msg.security |= 0x10;
            } else if (SmimeUtilities.isSigned(message)) {
                msg.security |= 2;
            } else {
                LogUtils.w(TAG, "mimeBodyParser->unknown mime message");
            }
            msg.saved = false;
        }
    }

    @Override
    public void clearContentIds() {
        // Both collections persist across messages, so without this call an earlier message's
        // names and IDs could match a later message's attachments.
        mMimeAttContentIds.clear();
        mContenIdList.clear();
    }

    @Override
    public void addContentId(String contentId) {
        mContenIdList.add(contentId);
    }

    private String getAttachmentName(Part part) {
        // Takes the Content-Disposition filename, falls back to the Content-Type name parameter,
        // and returns null or empty when neither is present.
        String bodyDisposition = MimeUtility.unfoldAndDecode(part.getDisposition());
        String name = MimeUtility.getHeaderParameter(bodyDisposition, "filename");
        if (TextUtils.isEmpty(name)) {
            String bodyType = MimeUtility.unfoldAndDecode(part.getContentType());
            name = MimeUtility.getHeaderParameter(bodyType, "name");
        }
        if (!TextUtils.isEmpty(name)) {
            name = MimeUtility.fixIso88591Charset(name);
        }
        return name;
    }

    @Override
    public void saveMimeAttachments(ArrayList<Part> mimeParts) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (mimeParts == null) {
            return;
        }
        int partNum = mimeParts.size();
        if (partNum == 0) {
            return;
        }
        // Parts without a name or a Content-ID are skipped, but they still use up their index.
        for (int i = 0; i < partNum; ++i) {
            Part part = mimeParts.get(i);
            String contentId = part.getContentId();
            String attName = getAttachmentName(part);
            if (TextUtils.isEmpty(attName) || TextUtils.isEmpty(contentId)) {
                continue;
            }
            // A repeated name is stored under its index: a second "a.png" at index 3 becomes
            // "3a.png", so the first entry is not overwritten.
            if (mMimeAttContentIds.containsKey(attName)) {
                attName = i + attName;
            }
            mMimeAttContentIds.put(attName, contentId);
        }
    }

    @Override
    public void updateAttContentId(String accountType, Message msg, Attachment md, int index) {
        if (!mIsSmimeEnabled) {
            return;
        }
        // Only Microsoft-domain accounts are matched, and an empty map means there is nothing to
        // match.
        if (!Eas.isMicrosoftDomain(accountType) || mMimeAttContentIds.isEmpty() || md == null) {
            return;
        }
        // An attachment that already has a Content-ID keeps it.
        if (!TextUtils.isEmpty(md.contentId)) {
            return;
        }
        String fname = md.fileName;
        // Tries the plain name and then the index-prefixed key, the same two forms
        // saveMimeAttachments writes: for index 3 and "a.png", first "a.png", then "3a.png".
        String cid = mMimeAttContentIds.get(fname);
        if (TextUtils.isEmpty(cid)) {
            fname = index + md.fileName;
            cid = mMimeAttContentIds.get(fname);
        }
        if (!TextUtils.isEmpty(cid)) {
            // A Content-ID that was not reported through addContentId counts as inline: it is
            // copied to the attachment, the inline count goes up, and the attachment's size is
            // taken off the message's attachment total.
            if (!mContenIdList.contains(cid) && msg != null) {
                LogUtils.i(TAG, "attachment %d is inline, update contentId", index);
                md.contentId = cid;
                msg.inlineAttachmentCount++;
                msg.attachmentSize -= md.size;
            }
            // Removing the entry lets each map key serve only one attachment, so a later
            // attachment with the same name falls through to its index-prefixed key.
            mMimeAttContentIds.remove(fname);
        }
    }

    /**
     * Takes the id of the row fromEnd places before the last row the query returns. If the query
     * fails or finds no such row, msg.id stays as it was.
     */
    private void updateMessageWithIdFromEnd(EmailSyncParser syncParser, Message msg, int fromEnd) {
        Cursor cursor = null;
        try {
            cursor = syncParser.queryAccountMessages(msg.accountKey, EmailContent.ID_PROJECTION);
            // With 5 rows and fromEnd 1, this reads position 3; if fromEnd exceeds count-1, the
            // position is negative and the move fails.
            if (cursor != null && cursor.moveToPosition(cursor.getCount() - 1 - fromEnd)) {
                msg.id = cursor.getLong(0);
            }
        } catch (ProviderUnavailableException | SQLiteException ignore) {
            LogUtils.e(TAG, "updateMessageWithIdFromEnd: " + ignore.getClass().getName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void postCommit(EmailSyncParser syncParser, ArrayList<Message> msgList,
            Context context) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (msgList != null) {
            // New messages are counted first so each can be paired with a row counted back from
            // the end: with three new messages, the first gets offset 2, the second 1 and the last
            // 0.
            int newLeft = 0;
            for (Message m : msgList) {
                if (m.isNewMessage()) {
                    newLeft++;
                }
            }
            // Messages that are not new are skipped and use no offset, which assumes the last rows
            // of the query are the new messages in list order.
            for (int i = 0, count = msgList.size(); i < count; i++) {
                if (msgList.get(i).isNewMessage()) {
                    newLeft--;
                    updateMessageWithIdFromEnd(syncParser, msgList.get(i), newLeft);
                    // Runs after the id lookup; if that lookup failed, the store uses whatever id
                    // the message already had.
                    if (msgList.get(i).isSmimeSecured() && context != null) {
                        SmimeCacheTools.storeCachedMessageToProvider(
                                context.getContentResolver(), msgList.get(i));
                    }
                }
            }
        }
    }

    @Override
    public boolean isFileSaved() {
        // Checks the feature setting again instead of the value cached at construction.
        return SmimeUtilities.isHnSmimeEnabled() ? mIsSaveFile : false;
    }

    @Override
    public void gotoBigfileProcessIfNeeded() throws Parser.BFException {
        if (!mIsSmimeEnabled) {
            return;
        }
        // After createBigFile has saved a body, Parser.BFException tells the caller to take the
        // big-file path.
        if (mIsSaveFile) {
            LogUtils.i(TAG, "Smime save big file normal process");
            throw new Parser.BFException();
        }
    }

    @Override
    public File changeFile(File srcFile) {
        if (!mIsSmimeEnabled) {
            return srcFile;
        }
        if (srcFile == null) {
            return srcFile;
        }

        File outputFile = null;
        FileInputStream inputFile = null;
        FileOutputStream outputFile1 = null;
        try {
            // The source is copied only up to its first zero byte; on success the source is
            // deleted and the new temp file is returned.
            outputFile = File.createTempFile("smime-message", ".cache",
                    TempDirectory.getTempDirectory());
            inputFile = new FileInputStream(srcFile);
            outputFile1 = new FileOutputStream(outputFile);
            readFile(inputFile, outputFile1);
        } catch (IOException e) {
            LogUtils.e(TAG, "ChangeFile failed -> IOException happened.");
            // On a copy failure the partial temp file is removed and the source is kept and
            // returned.
            if (outputFile != null && !outputFile.delete()) {
                LogUtils.w(TAG, "changeFile -> temp file del failed");
            }
            outputFile = null;
        } finally {
            if (outputFile1 != null) {
                try {
                    outputFile1.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "changeFile -> close out stream failed");
                }
            }
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "changeFile -> close in stream failed");
                }
            }
            // The source is deleted only when the copy succeeded; if that delete fails, both files
            // stay on disk.
            if (outputFile != null && srcFile.exists() && !srcFile.delete()) {
                LogUtils.w(TAG, "big file del failed");
            }
        }
        return outputFile != null ? outputFile : srcFile;
    }

    // Copies the input up to the first zero byte.
    private void readFile(FileInputStream inputFile, FileOutputStream outputFile)
            throws IOException {
        byte[] buff = new byte[BUFF_SIZE];
        int len;
        int end;
        boolean hasEnd = false;
        while (true) {
            // Reads in BUFF_SIZE chunks: with 4096 bytes read and a zero at index 100, it writes
            // 100 bytes and stops; a chunk with no zero is written in full and reading goes on to
            // end of file.
            len = inputFile.read(buff);
            if (len < 0) {
                break;
            }
            // A zero-length read writes nothing and reads again.
            if (len == 0) {
                LogUtils.w(TAG, "changeFile->read <= 0， continue");
                continue;
            }
            end = len;
            for (int i = 0; i < len; i++) {
                if (buff[i] == 0) {
                    end = i;
                    hasEnd = true;
                    break;
                }
            }
            outputFile.write(buff, 0, end);
            if (hasEnd) {
                break;
            }
        }
    }

    @Override
    public void setSecurityByAttName(Message msg, Account account, String attName) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (TextUtils.isEmpty(attName) || !EasSyncMail.isSmimeAccount(account)) {
            return;
        }
        if (msg == null) {
            return;
        }
        // The match ignores case (English locale lowercasing), so "SMIME.P7S" counts as signed and
        // "smime.p7m" as encrypted.
        if (isSigned(attName)) {
            // smime | signed
            msg.security = 1 | 2;
        } else if (isEncrypted(attName)) {
            // smime | encrypted
            msg.security = 1 | 0x10;
        } else {
            LogUtils.w(TAG, "setSecurityByAttName->unknown file name");
            // An unrecognized name leaves security, flags and the load state unchanged.
            return;
        }
        msg.flags = 2;
        // partially loaded: the view's fetch brings the whole MIME message
        msg.flagLoaded = 2;
    }

    private boolean isSigned(String attName) {
        return attName.toLowerCase(Locale.ENGLISH).equals("smime.p7s");
    }

    private boolean isEncrypted(String attName) {
        return attName.toLowerCase(Locale.ENGLISH).equals("smime.p7m");
    }

    @Override
    public void setUsedByItemOperation(boolean isUsedByItemOperation) {
        if (!mIsSmimeEnabled) {
            return;
        }
        // While the feature is off, the flag stays false, so createBigFile returns null.
        mIsUsedByItemOperation = isUsedByItemOperation;
    }

    @Override
    public File createBigFile(EmailSyncParser parser, int maxSize) throws IOException {
        if (!mIsSmimeEnabled) {
            return null;
        }
        // Only fetches flagged through setUsedByItemOperation write bodies to temp files.
        if (!mIsUsedByItemOperation) {
            return null;
        }

        if (parser == null) {
            return null;
        }

        // bodies of 20 MB or more are saved to a temp file
        if (maxSize >= 20971520) {
            // With maxSize 20971519 nothing is written and null is returned.
            File outputFile = File.createTempFile("smime-message", ".cache",
                    TempDirectory.getTempDirectory());
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            try {
                parser.writeValueToStream(outputStream);
            } finally {
                // Both flags are set once the write has been tried, whether or not it finished; an
                // exception from the write still propagates, and no file is returned.
                mIsSaveFile = true;
                // This flag lives in SmimeUtilities, not in this instance.
                SmimeUtilities.setBigFileSaving(true);
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "close outputStream failed -> IOException");
                }
            }
            return outputFile;
        }
        return null;
    }

    @Override
    public InputStream getInputStream(File srcFile) throws IOException {
        if (!mIsSmimeEnabled) {
            return null;
        }
        if (srcFile == null) {
            return null;
        }

        InputStream is = null;
        FileInputStream fis = null;
        try {
            // The whole file is buffered in memory, so the returned stream does not depend on the
            // file handle.
            fis = new FileInputStream(srcFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(BUFF_SIZE);
            // If buffering runs out of memory, a new stream over the file is returned instead, and
            // the caller has to close it; the first stream is closed either way.
            IOUtils.copy(fis, bos);
            is = new ByteArrayInputStream(bos.toByteArray());
        } catch (OutOfMemoryError e) {
            is = new FileInputStream(srcFile);
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return is;
    }
}
