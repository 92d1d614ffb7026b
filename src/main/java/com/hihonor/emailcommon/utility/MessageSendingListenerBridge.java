/*
 * Drives a message-sending progress notification. The constructor stamps a count label on the
 * supplied builder and keeps the intent of the builder's first action as the cancel action. Each
 * setProgress call updates the bar, shows that action only mid-send and reposts the notification.
 * Reaching 100 hands removal to HnUtils.cancelSendingNotificationDelay.
 */
package com.hihonor.emailcommon.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import java.util.Locale;

public class MessageSendingListenerBridge {
    public final long accountId;
    private final boolean hideActions;
    private final long notificationId;
    private NotificationCompat.Builder builder;
    private PendingIntent cancelIntent;
    private int progress;
    private int actionLabelRes;
    private NotificationManager notificationManager;
    private boolean reverseOrder;
    private Context context;

    public MessageSendingListenerBridge(
            Context context1,
            long l,
            long l1,
            NotificationCompat.Builder builder1,
            String s,
            int i,
            int stringRes,
            boolean hideActionsFlag,
            int i1,
            int actionLabel,
            boolean reverse) {
        // Assigned first because formatProgressText, called below, reads it.
        reverseOrder = reverse;
        context = context1;
        accountId = l;
        notificationId = l1;
        hideActions = hideActionsFlag;
        actionLabelRes = actionLabel;
        builder1.setContentInfo(formatProgressText(stringRes, i));
        // Without an initial action no cancel intent is kept, so setProgress can never add one.
        if (hasActions(builder1)) {
            cancelIntent = builder1.mActions.get(0).getActionIntent();
        }
        builder = builder1;
    }

    /**
     * Formats two counts as " a/b", or " b/a" when reverseOrder is set; for example, (2, 5) gives
     * " 2/5" or " 5/2", each with a leading space.
     */
    private String formatProgressText(int i, int i1) {
        String s = reverseOrder ? " %2$d/%1$d" : " %1$d/%2$d";
        return String.format(Locale.getDefault(), s, i, i1);
    }

    private boolean hasActions(NotificationCompat.Builder builder1) {
        return builder1.mActions.size() != 0;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int i) {
        progress = i;
        if (builder != null) {
            builder.setProgress(100, i, false);
            if (!hideActions) {
                // The cancel action shows only from 7 to 97 percent. At 6 or below, and at 98 or
                // above, every action is removed. It is added at most once, since it is skipped
                // while any action exists.
                boolean showCancel = i > 6 && i < 98;
                if (showCancel) {
                    if (cancelIntent != null) {
                        if (!hasActions(builder)) {
                            builder.addAction(0, context.getString(actionLabelRes), cancelIntent);
                        }
                    }
                } else {
                    builder.mActions.clear();
                }
            }
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService("notification");
            }
            // The id is 1000 plus notificationId, cast to int, which is the same id HnUtils$CancelSendingNotificationTask
            // cancels.
            notificationManager.notify((int) (1000L + notificationId), builder.build());
        }
        // Runs even when there is no builder, and any value above 100 also triggers it.
        if (i >= 100) {
            HnUtils.cancelSendingNotificationDelay(context, notificationId);
        }
    }
}
