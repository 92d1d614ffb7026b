/*
 * Holds the server ids of the last notified batch, which new batches are compared against to skip
 * duplicate notifications.
 */
package com.android.mail.utils;

import java.util.ArrayList;

/**
 * Notificaiton info for last notificated message
 */
class NotificationUtils$LastNotificationInfo {
    public ArrayList<String> serverIds = new ArrayList<String>();

    public NotificationUtils$LastNotificationInfo(ArrayList<String> serverIds) {
        this.serverIds = serverIds;
    }
}
