package com.android.email.mail.transport;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Messages whose sending the user cancelled from the sending notification. The SMTP sender checks
 * this while it writes a message and stops it with an IOException; the send loop then sees the
 * cancel here and removes the mark.
 */
public final class IOUtils {
    private static final Set<Long> CANCELING = Collections.synchronizedSet(new HashSet<Long>());

    private IOUtils() {
    }

    public static void cancelMessageSending(long messageId) {
        CANCELING.add(messageId);
    }

    public static boolean isCanceling(long messageId) {
        return CANCELING.contains(messageId);
    }

    public static void removeCancelingMsg(long messageId) {
        CANCELING.remove(messageId);
    }
}
