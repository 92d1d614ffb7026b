/*
 * Packs the compose screen's current draft into one zip archive in the background for a handoff
 * transfer. doInBackground clears the draft directory, then writes the handoff data as text, an
 * .eml envelope built from the account, recipients and subject, and HTML files for the body and
 * the quoted text, rewriting inline image references along the way. The attachments gathered there
 * become two URI-to-name maps that FileUtils.zipFiles receives together with the directory.
 * onPostExecute runs on the UI thread and strips continuity elements from both web views. It then
 * sends the archive's URI, reports failure, or discards everything when the handoff state is
 * already 7.
 */
package com.hihonor.email.activity;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.email.LegacyConversions;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.email.handoff.HandOffManager;
import com.hihonor.email.handoff.HandOffManager$HandOffData;
import com.hihonor.email.utils.RichSignatureHelper;
import com.hihonor.emailcommon.utility.FileUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.compose.EditableWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;

class MessageCompose$HandOffSendFileTask extends AsyncTask<Void, Void, File> {
    final MessageCompose messageCompose;
    private HandOffManager$HandOffData handOffData;
    private Context context;
    /**
     * Starts with the compose attachments and grows with every list gathered by
     * replaceInlineAttachments, so one URI can appear several times; buildAttachmentUriMap later
     * collapses repeats by URI.
     */
    private List<EmailContent.Attachment> attachments = new ArrayList<>();
    /**
     * Content URI strings of the compose attachments, filled before any body is saved because
     * replaceInlineAttachments passes this list to collectInlineAttachments.
     */
    private List<String> attachmentNames = new ArrayList<>();

    MessageCompose$HandOffSendFileTask(MessageCompose compose, Context context, HandOffManager$HandOffData data) {
        super();
        this.messageCompose = compose;
        this.context = context;
        this.handOffData = data;
    }

    /**
     * A null or empty list yields an empty map, attachments without a URI are skipped with a
     * warning, and when two attachments share a URI the later file name wins.
     */
    private HashMap<Uri, String> buildAttachmentUriMap(List<EmailContent.Attachment> attachments) {
        HashMap<Uri, String> map = new HashMap<>();
        if (attachments != null && !attachments.isEmpty()) {
            for (EmailContent.Attachment att : attachments) {
                String uriString = att.getContentUri();
                if (TextUtils.isEmpty(uriString)) {
                    LogUtils.w("MessageCompose", "curremt attachment uri is empty");
                    continue;
                }
                map.put(Uri.parse(uriString), att.fileName);
            }
        }
        LogUtils.i("MessageCompose", "addAttachmentFiles end " + map.size());
        return map;
    }

    private void saveEmlFile(Account account) {
        EmailContent.Message msg = new EmailContent.Message();

        // The sender comes from the account, and the recipients are read from the three address
        // views and packed into the message fields.
        msg.from = new Address(account.getEmailAddress(), account.getSenderName()).pack();
        msg.to = Address.pack(messageCompose.mToView.getAddresses().toArray(new Address[0]));
        msg.cc = Address.pack(messageCompose.mCcView.getAddresses().toArray(new Address[0]));
        msg.bcc = Address.pack(messageCompose.mBccView.getAddresses().toArray(new Address[0]));
        msg.subject = messageCompose.subjectView.getText().toString();
        // Without a source message the mailbox key is 0.
        msg.mailboxKey = messageCompose.mSourceMessage != null ? messageCompose.mSourceMessage.mailboxKey : 0;
        messageCompose.applyFieldsToMessage(msg);

        long startTime = System.currentTimeMillis();
        OutputStream os = null;
        try {
            // Failures while building or writing the envelope are logged and swallowed, so the zip
            // step still runs even if envelope.eml is missing or incomplete.
            Part part = LegacyConversions.buildEnvelopePart(context, msg, true);
            File fileEml = new File(messageCompose.getExternalDraftDir(context), "envelope.eml");
            Uri emlUri = HnUtils.getFileUri(context, fileEml);
            os = messageCompose.getContentResolver().openOutputStream(emlUri);
            // Save it...
            part.writeTo(os);
            LogUtils.i("MessageCompose", "createEmlFile end " + (System.currentTimeMillis() - startTime));
        } catch (MessagingException me) {
            LogUtils.e("MessageCompose", "failed: " + me.getDetailedMessage(), me);
        } catch (FileNotFoundException e) {
            LogUtils.e("MessageCompose", "failed: file not found", e);
        } catch (IOException e) {
            LogUtils.e("MessageCompose", "createEmlFile failed", e);
        } finally {
            // closeQuietly tolerates a null stream, which is what remains here when opening the
            // output stream failed.
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Each attachment with a URI gets the decimal form of the URI string's hashCode as its content
     * id, and that id is passed with the URI to replaceCidReference. For example, a URI whose
     * hashCode is -1234 gets the id "-1234". Every collected attachment, both inline and regular,
     * is appended to the task's list.
     */
    private String replaceInlineAttachments(String htmlBody) {
        ArrayList<EmailContent.Attachment> newInlineAttachList = new ArrayList<>();
        messageCompose.collectInlineAttachments(attachmentNames, htmlBody, newInlineAttachList);
        newInlineAttachList.addAll(messageCompose.attachments);
        for (EmailContent.Attachment att : newInlineAttachList) {
            String uri = att.getContentUri();
            if (null != uri) {
                int hashCode = uri.hashCode();
                String contentId = Integer.toString(hashCode);
                htmlBody = messageCompose.replaceCidReference(htmlBody, contentId, uri);
            }
        }
        attachments.addAll(newInlineAttachList);
        return htmlBody;
    }

    private void saveBodyToFile(EditableWebView wv, boolean insertTime) {
        if (wv == null) {
            return;
        }
        // The quoted part is written only when both the quoted view and its header are visible,
        // while the plain body has no such check.
        if (insertTime && (messageCompose.quotedView.getVisibility() != View.VISIBLE
                || messageCompose.quoteHeaderView.getVisibility() != View.VISIBLE)) {
            return;
        }
        String html = wv.getHtml();
        // An empty editor produces no file, so the archive can lack body or quoted HTML.
        if (TextUtils.isEmpty(html)) {
            return;
        }
        html = RichSignatureHelper.getHtmlContentWithoutBody(html);
        html = replaceInlineAttachments(html);
        FileWriterWithEncoding writer = null;
        try {
            String fileName = messageCompose.getBodyFileName(insertTime);
            File htmlFile = new File(messageCompose.getExternalDraftDir(context), fileName);
            writer = new FileWriterWithEncoding(htmlFile, "UTF-8");
            writer.write(html);
            LogUtils.i("MessageCompose", "saveBodyToFile end " + html.length());
        } catch (IOException e) {
            LogUtils.e("MessageCompose", "saveBodyToFile", e);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    private void saveDraftDataToFile() {
        File externalDraftDir = messageCompose.getExternalDraftDir(context);
        if (externalDraftDir == null) {
            LogUtils.w("MessageCompose", "saveDraftDataToFile but externalDraftDir is null");
            return;
        }
        File fileData = new File(externalDraftDir, "data.txt");
        // This FileWriter uses the platform default charset, unlike the UTF-8 writer used for the
        // body HTML. Try-with-resources closes it even when the write fails.
        try (FileWriter writer = new FileWriter(fileData)) {
            writer.write(handOffData.toString());
        } catch (IOException e) {
            LogUtils.e("MessageCompose", "failed to save draft data");
        }
    }

    @Override
    protected File doInBackground(Void... voids) {
        LogUtils.i("MessageCompose", "HandOffSendFileTask start");
        // Clearing first keeps files from an earlier run out of the new archive.
        messageCompose.cleanupDraftDir(context);
        saveDraftDataToFile();
        saveEmlFile(messageCompose.mAccount);

        // This must run before saveBodyToFile, which reads attachmentNames through
        // replaceInlineAttachments.
        for (EmailContent.Attachment attachment : messageCompose.attachments) {
            this.attachments.add(attachment);
            this.attachmentNames.add(attachment.getContentUri());
        }

        saveBodyToFile(messageCompose.bodyView, false);
        saveBodyToFile(messageCompose.quotedView, true);

        HashMap<Uri, String> originMap = buildAttachmentUriMap(messageCompose.originalAttachments);
        HashMap<Uri, String> thisMap = buildAttachmentUriMap(this.attachments);
        File externalDraftDir = messageCompose.getExternalDraftDir(context);
        if (externalDraftDir == null || externalDraftDir.getParentFile() == null) {
            LogUtils.w("MessageCompose", "HandOffSendFileTask srcFile is null or ParentFile is null");
            return null;
        }
        // The archive is placed in the parent directory, so it sits outside the directory being
        // zipped.
        File destFile = new File(externalDraftDir.getParentFile(), "draft.zip");
        FileUtils.zipFiles(context, externalDraftDir, destFile, originMap, thisMap);
        LogUtils.i("MessageCompose", "HandOffSendFileTask end, file size %d", destFile.length());
        return destFile;
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        if (messageCompose.quotedView != null) {
            messageCompose.quotedView.deleteContinuityElement();
        }
        if (messageCompose.bodyView != null) {
            messageCompose.bodyView.deleteContinuityElement();
        }
        // At state 7, which the log reports as a finished handoff, nothing is sent: the handoff
        // state is cleared and the draft directory is emptied.
        if (HandOffManager.getInstance().getState() == 7) {
            LogUtils.w("MessageCompose", "HandOff is finish, stop send data");
            messageCompose.updateHandOffState(false);
            messageCompose.cleanupDraftDir(context);
            return;
        }
        // A missing or zero-length archive takes the failure branch, including the null returned
        // when the draft directory or its parent is absent. That branch sends "Failed" and
        // finishes the screen with result -2.
        if (result != null && result.exists() && result.length() > 0) {
            HandOffManager.getInstance().sendFile(HnUtils.getFileUri(messageCompose, result));
        } else {
            HandOffManager.getInstance().sendMsg("Failed");
            messageCompose.finishWithResult(-2, false);
            LogUtils.w("MessageCompose", "create file failed");
        }
    }
}
