/*
 * Defines an S/MIME extension point whose default methods do nothing or return neutral values.
 * getInstance asks HnExtensionUtils to create a registered subclass and falls back to this base
 * class. Callers therefore work through whichever instance is returned. isEmailAddress is the only
 * default method with real logic.
 */
package com.android.email;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.android.emailcommon.mail.Message;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.extemsion.HnExtensionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reserved class to apply unbundle smime.
 */
public class HnSmimeUtilityEx {
    private static final String TAG = "HnSmimeUtilityEx";

    /**
     * Group 2 captures the address inside the angle brackets of a display-name-plus-address
     * string.
     */
    public static final Pattern NAME_ADDR_EMAIL_PATTERN =
            Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*"); // Ex: "???" <***@***.**>

    /**
     * Return the extension instance.
     *
     * @return the extension instance, or a default instance if none is available
     */
    public static HnSmimeUtilityEx getInstance() {
        HnSmimeUtilityEx instance = (HnSmimeUtilityEx) HnExtensionUtils.createObj(HnSmimeUtilityEx.class);
        // Because of the fallback, callers never receive null.
        return (instance == null) ? new HnSmimeUtilityEx() : instance;
    }

    public void clearSensitiveData(Message localMessage,
            EmailContent.Message updatedMessage, EmailContent.Body body, boolean isEnvelope) { }

    public int getMessageSecurityFlags(Message message) {
        // By default no security flags are reported.
        return 0;
    }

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

    public boolean isLoadSmimeMsgCompleted(Message message, boolean isRequestingMore,
            int mode) {
        // By default loading is never reported as complete.
        return false;
    }

    public void setSmimeBodyContent(Context context, Message localMessage,
            EmailContent.Message updatedMessage, boolean isFileNamePostfix) { }
}
