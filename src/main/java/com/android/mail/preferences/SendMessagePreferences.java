/*
 * Stores a per-message "send all" flag in one private shared-preferences file. Setting, checking
 * and removing the flag are static synchronized calls, and each goes through getSharedPreferences,
 * which loads the file once and then reuses it. With a null context, setting and removing do
 * nothing and checking returns false.
 */
package com.android.mail.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.baseutils.LogUtils;

import java.util.Optional;

public class SendMessagePreferences {

    private SendMessagePreferences() {
        // Do nothing
    }
    /**
     * Loaded on the first call that has a non-null context and reused afterwards, whatever context
     * later calls pass.
     */
    private static SharedPreferences preferences;


    public static synchronized void removeSendAllMessage(Context context, long messageId) {
        Optional<SharedPreferences> preferences = getSharedPreferences(context);
        if (preferences.isPresent()) {
            preferences.get().edit().remove(buildSendAllMessageKey(messageId)).apply();
        }
    }

    public static synchronized boolean isSendAllMessage(Context context, long messageId) {
        Optional<SharedPreferences> preferences = getSharedPreferences(context);
        if (preferences.isPresent()) {
            // A missing key reads as false, so only ids that were set and not yet removed report
            // true.
            return preferences.get().getBoolean(buildSendAllMessageKey(messageId), false);
        }
        return false;
    }

    private static synchronized Optional<SharedPreferences> getSharedPreferences(Context context) {
        if (context == null) {
            LogUtils.w("SendMessagePreferences", "context == null, getPreferences return null");
            return Optional.empty();
        }

        if (preferences == null) {
            preferences = context.getSharedPreferences("SendPerference", Context.MODE_PRIVATE);
        }
        return Optional.ofNullable(preferences);
    }

    /**
     * For example, message id 42 gives the key "42_SendAllMessage".
     */
    private static String buildSendAllMessageKey(long messageId) {
        return messageId + "_SendAllMessage";
    }

    public static synchronized void setSendAllMessage(Context context, long messageId) {
        Optional<SharedPreferences> preferences = getSharedPreferences(context);
        if (preferences.isPresent()) {
            preferences.get()
                    .edit()
                    .putBoolean(buildSendAllMessageKey(messageId), true)
                    .apply();
        }
    }
}
