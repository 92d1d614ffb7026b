/*
 * Default S/MIME hooks for the sync parser: every method here does nothing or returns its input,
 * null or false. getInstance asks HnExtensionUtils for an implementation and falls back to this
 * base class when that call yields null, so it never returns null.
 */
package com.android.exchange.adapter;

import android.content.Context;

import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.extemsion.HnExtensionUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HnEmailSyncParserSmimeEx {
    public static HnEmailSyncParserSmimeEx getInstance() {
        // The cast assumes createObj returns this class or a subclass of it.
        HnEmailSyncParserSmimeEx instance = (HnEmailSyncParserSmimeEx) HnExtensionUtils.createObj(HnEmailSyncParserSmimeEx.class);
        if (instance == null) {
            return new HnEmailSyncParserSmimeEx();
        }
        return instance;
    }

    public void postCommit(EmailSyncParser p, ArrayList<EmailContent.Message> messagesToUpdate, Context context) {
    }

    /**
     * Returns the given file unchanged.
     */
    public File changeFile(File file) {
        return file;
    }

    public void saveMimeAttachments(ArrayList<Part> viewables) {
    }

    /**
     * Returns null here, so callers must handle a missing file.
     */
    public File createBigFile(EmailSyncParser p, int bodyLength) throws IOException {
        return null;
    }

    /**
     * Also returns null, so callers must not read from the result unchecked.
     */
    public InputStream getInputStream(File mimeFile) throws IOException {
        return null;
    }

    /**
     * Reports false, meaning no file was saved by these defaults.
     */
    public boolean isFileSaved() {
        return false;
    }

    public void clearContentIds() {
    }

    public void addContentId(String contentId) {
    }

    public void updateAttContentId(String contentId, EmailContent.Message msg, EmailContent.Attachment att, int attachmentSize) {
    }

    public void setSecurityByAttName(EmailContent.Message msg, Account account, String attFlag) {
    }

    public void mimeBodyParser(MimeMessage mime, EmailContent.Message msg, byte[] compressedText, File mimeFile) throws MessagingException {
    }

    public void gotoBigfileProcessIfNeeded() throws Parser.BFException {
    }

    public void setUsedByItemOperation(boolean usedByItem) {
    }
}
