package com.hihonor.email.activity;

import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MessageCompose$InitializeAddressesTask extends EmailAsyncTask<Void, Void, Void> {
    /**
     * Stays null when no address of this kind was found, and onPostExecute then skips the matching
     * view; the cc and bcc arrays work the same way.
     */
    private String[] toAddresses;

    private String[] ccAddresses;

    private String[] bccAddresses;

    final MessageCompose messageCompose;

    private final String mailToUri;

    MessageCompose$InitializeAddressesTask(MessageCompose compose, String uri) {
        super(compose.asyncHandler);
        this.messageCompose = compose;
        this.mailToUri = uri;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        List<String> to = new ArrayList<>();
        List<String> cc = new ArrayList<>();
        List<String> bcc = new ArrayList<>();

        // The recipient part runs from just after the "mailto:" prefix to the first "?", or to the
        // end when there is no query. The prefix is removed by its length, so the string is
        // expected to start with it.
        int delimIndex = mailToUri.indexOf("?");
        try {
            String recipients = delimIndex == -1
                    ? messageCompose.decodeUrlComponent(mailToUri.substring("mailto:".length()))
                    : messageCompose.decodeUrlComponent(mailToUri.substring("mailto:".length(), delimIndex));
            // Semicolons are turned into commas so that both act as separators, and an empty
            // recipient part adds nothing.
            recipients = recipients.replaceAll(";", ",");
            if (!recipients.equals("")) {
                to.addAll(Arrays.asList(recipients.split(",")));
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.w("MessageCompose", "initializeFromMailTo->UnsupportedEncodingException e:" + e.getMessage(), e);
        } catch (IllegalArgumentException iae) {
            LogUtils.e("MessageCompose",
                "initializeFromMailTo->UnsupportedEncodingException e:" + iae.getMessage(), iae);
        }

        // Prefix a hierarchical scheme so that the query parameters can be parsed
        Uri uri = Uri.parse("foo://" + mailToUri);
        // A failure while reading the query parameters is logged and ends this step, but lists
        // filled before it are kept.
        try {
            List<String> ccList = uri.getQueryParameters("cc");
            String[] ccArray = ccList.toArray(new String[ccList.size()]);
            for (String ccAddr : ccArray) {
                cc.addAll(Arrays.asList(ccAddr.replaceAll(";", ",").split(",")));
            }

            List<String> toList = uri.getQueryParameters("to");
            // Unlike cc and bcc, "to" parameter values are added whole, without being split on
            // separators.
            to.addAll(toList);

            List<String> bccList = uri.getQueryParameters("bcc");
            String[] bccArray = bccList.toArray(new String[bccList.size()]);
            for (String bccAddr : bccArray) {
                bcc.addAll(Arrays.asList(bccAddr.replaceAll(";", ",").split(",")));
            }
        } catch (UnsupportedOperationException uoe) {
            LogUtils.w("MessageCompose", "doInBackground UnsupportedOperationException");
        } catch (Exception e) {
            LogUtils.w("MessageCompose", "doInBackground unknown exception: ", e);
        }

        if (to.size() > 0) {
            toAddresses = messageCompose.parseAddresses(to);
        }
        if (cc.size() > 0) {
            ccAddresses = messageCompose.parseAddresses(cc);
        }
        if (bcc.size() > 0) {
            bccAddresses = messageCompose.parseAddresses(bcc);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (toAddresses != null) {
            messageCompose.mToChipsView.addAddresses(toAddresses, true, true);
        }
        if (ccAddresses != null) {
            messageCompose.mCcChipsView.addAddresses(ccAddresses, true);
        }
        if (bccAddresses != null) {
            messageCompose.mBccChipsView.addAddresses(bccAddresses, true);
        }
        // The extra recipient fields are revealed only when cc or bcc addresses were added.
        if (ccAddresses != null || bccAddresses != null) {
            messageCompose.showAdditionalRecipients();
        }
        messageCompose.refreshRecipientState();
        return;
    }
}
