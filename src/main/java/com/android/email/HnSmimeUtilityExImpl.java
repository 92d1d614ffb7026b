/*
 * Overrides each default in HnSmimeUtilityEx with a call to SmimeUtilities, which replaces the
 * base class's neutral values with real S/MIME handling. The one exception is isEmailAddress,
 * which repeats the base logic using its own copy of the name-and-address pattern.
 */
package com.android.email;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.android.emailcommon.mail.Message;
import com.android.emailcommon.provider.EmailContent;
import com.android.smime.SmimeUtilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HnSmimeUtilityExImpl extends HnSmimeUtilityEx {
    private static final String TAG = "HnSmimeUtilityExImpl";

    /**
     * This static field hides the identical pattern declared in HnSmimeUtilityEx.
     */
    public static final Pattern NAME_ADDR_EMAIL_PATTERN =
            Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*"); // Ex: "???" <***@***.**>

    @Override
    public void clearSensitiveData(Message localMessage,
            EmailContent.Message updatedMessage, EmailContent.Body body, boolean isEnvelope) {
        // All four arguments are forwarded unchanged, including the envelope flag.
        SmimeUtilities.clearSensitiveData(localMessage, updatedMessage, body, isEnvelope);
    }

    @Override
    public int getMessageSecurityFlags(Message message) {
        return SmimeUtilities.getMessageSecurityFlags(message);
    }

    @Override
    public boolean isEmailAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        String addressText = address;
        Matcher matcher = NAME_ADDR_EMAIL_PATTERN.matcher(address);
        if (matcher.matches()) {
            addressText = matcher.group(2);
        }
        return Patterns.EMAIL_ADDRESS.matcher(addressText).matches();
    }

    @Override
    public boolean isLoadSmimeMsgCompleted(Message message, boolean isRequestingMore,
            int mode) {
        // The completion result is whatever SmimeUtilities.shouldDecrypt returns for these
        // arguments.
        return SmimeUtilities.shouldDecrypt(message, isRequestingMore, mode);
    }

    @Override
    public void setSmimeBodyContent(Context context, Message localMessage,
            EmailContent.Message updatedMessage, boolean isFileNamePostfix) {
        // The S/MIME content is stored through saveSmimeAttachment, with the file-name postfix
        // flag passed through.
        SmimeUtilities.saveSmimeAttachment(context, localMessage, updatedMessage, isFileNamePostfix);
    }
}
