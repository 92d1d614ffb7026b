/*
 * Builds short diagnostic strings about accounts, messages, attachments and exceptions, and sends
 * them as numbered events to the platform's IMonitor service through reflection. The reporting
 * entry points end in reportEvent. It first asks shouldRecordEvent whether an identical event is
 * repeating too often, then cuts the text to 128 characters and hands it to sendEventReflectively.
 * The rate-limit map and the looked-up reflection handles are static, so all callers share them
 * for the life of the process. Account addresses are masked through HnUtils before they enter a
 * message.
 */
package com.hihonor.emailcommon.monitor;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.google.common.base.Objects;
import com.hihonor.emailcommon.utility.HnUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Message monitoring records.
 */
public class MonitorReporter {
    private static final String TAG = "MonitorReporter";

    /**
     * Sent as parameter 0 of every event stream, as its decimal string.
     */
    private static final int BIZ_ID = 3100028;

    /** map for recording reported events
     * (last report time and repeat count)
     * keyed by event id and message
     */
    private static Map<Integer, Pair<Long, Integer>> sEventRecords =
            new ConcurrentHashMap<>();
    /**
     * Number of repeats of the same event
     * that are suppressed within the
     * monitor period
     */
    private static final int sThreshold = 100;
    /** Time period of event reporting */
    private static final int sMonitorPeriod = 30 * 60000;
    /**
     * Once the record map grows past this size, shouldRecordEvent clears it entirely, so every
     * event is then treated as new and reported again.
     */
    private static final int sMaxRecordsCount = 10000;
    /**
     * Resolved by the first successful lookup in sendEventReflectively and reused by every later
     * call.
     */
    private static Class<?> sMonitorClass;
    private static Class<?> sEventStreamClass;
    private static Method sOpenEventStream;
    private static Method sSetParam;
    private static Method sClose;
    private static Method sSendEvent;
    /** true while the IMonitor methods still have to be looked up */
    private static boolean sHasLookedStream = true;
    /**
     * Holds the stream of the latest send; it is written only inside the synchronized
     * sendEventReflectively.
     */
    private static Object eventStream;
    public MonitorReporter() {}
    /**
     * Produces the masked address, then "|" and the info, then the exception description with no
     * separator before it. A null account becomes "Account null", and null info or a null
     * exception is left out.
     */
    public static String buildAccountMessage(Account account, String info, Exception e) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(account != null ? HnUtils.maskEmailAddress(account.getEmailAddress())
                : "Account null");
        if (info != null) {
            buffer.append("|");
            buffer.append(info);
        }
        if (e != null) {
            buffer.append(describeException(e));
        }
        return buffer.toString();
    }

    /**
     * Gives the simple class name and the message, e.g. an IOException with message "timeout"
     * becomes "IOException->timeout".
     */
    public static String describeException(Exception e) {
        if (e == null) {
            return "Exception null";
        }
        String tag = e.getClass().getSimpleName();
        String msg = e.getMessage();
        return tag + "->" + (msg != null ? msg : "(no message)");
    }

    /**
     * Only the file name is masked; size and MIME type are written as they are.
     */
    protected static String describeAttachment(Attachment a) {
        if (a != null) {
            return "Attachment->fileName:" + HnUtils.maskFirstChar(a.fileName) + ";" + "fileSize:"
                    + a.size + ";" + "mimeType:" + a.mimeType;
        } else {
            return "Attchment info null";
        }
    }
    /**
     * A null message yields an empty string. If reading the subject fails, the subject is written
     * as "null" and the server id and folder name still follow.
     */
    private static String describeMessage(MimeMessage message) {
        StringBuilder builder = new StringBuilder();
        String subject;
        if (message != null) {
            try {
                subject = HnUtils.maskFirstChar(message.getSubject());
            } catch (MessagingException e) {
                subject = null;
                LogUtils.e(TAG, "MessagingException " + e.toString());
            }
            builder.append("Message subject:").append(subject).append(";").append("serverID:")
                    .append(message.getServerId()).append(";").append("folderName:")
                    .append(message.getFolderName().toString());
        }
        return builder.toString();
    }

    private static boolean isWithinWindow(long time) {
        long currentTime = System.currentTimeMillis();
        return (currentTime - time) < sMonitorPeriod;
    }

    /**
     * migrate autoupload scene to monitor event.
     */
    public static void migrateFromAutoUpload(int sceneDef, String log) {
        LogUtils.d(TAG, "migrateMonitorFromAutoUploadIfNeeded->sceneDef:" + sceneDef);
        int eventCode;
        // Each supported scene number maps to one fixed event code; any other scene is logged and
        // nothing is reported.
        switch (sceneDef) {
            case 1:
                eventCode =
                        907009004;
                break;
            case 3:
                eventCode =
                        907009002;
                break;
            case 4:
                eventCode =
                        907009001;
                break;
            case 5:
                eventCode =
                        907009003;
                break;
            default:
                LogUtils.w(TAG,
                        "Unexpected bugtype,please check "
                                + "input sceneDef in LogUtils.autoUpload");
                return;
        }
        reportEvent(eventCode, log);
    }

    /**
     * a threshold mechanism is used to determine
     * whether an event should be reported
     * based on event id and message.
     */
    private static boolean shouldRecordEvent(int eventID, @NonNull String resultMsg) {
        boolean shouldReport = false;
        if (sEventRecords.size() > sMaxRecordsCount) {
            LogUtils.d(TAG,
                    "The record is up to maxM size,clear it to repeat.");
            sEventRecords.clear();
        }
        // The record is keyed by a hash of the event id and the full message, so the same text
        // under another event id is counted separately.
        int uniqueEventKey = Objects.hashCode(eventID, resultMsg);
        LogUtils.d(TAG, "Put event record,"
                + "key:" + uniqueEventKey + ";value:" + System.currentTimeMillis());
        Pair<Long, Integer> eventRecord = sEventRecords.get(uniqueEventKey);
        if (eventRecord == null) {
            sEventRecords.put(uniqueEventKey,
                    new Pair<>(System.currentTimeMillis(), 1));
            shouldReport = true;
        } else {
            // The time is refreshed on every sighting, so the window runs from the last
            // occurrence, not the first. Traced: call 1 stores count 1 and reports; while repeats
            // come less than 30 minutes apart, calls 2 to 101 are suppressed and raise the count
            // to 101; call 102 sees 101 > 100, reports and resets to 1. A gap of 30 minutes or
            // more also reports and resets.
            if (isWithinWindow(eventRecord.first)
                    && eventRecord.second <= sThreshold) {
                sEventRecords.put(uniqueEventKey,
                        new Pair<>(System.currentTimeMillis(), (eventRecord.second + 1)));
                shouldReport = false;
            } else {
                sEventRecords.put(uniqueEventKey,
                        new Pair<>(System.currentTimeMillis(), 1));
                shouldReport = true;
            }
        }
        return shouldReport;
    }

    /** report the original error message. */
    public static void reportRawMessage(String errorMsg) {
        // Null or empty text is dropped; anything else goes out under one fixed event code with
        // the same repeat suppression.
        if (!TextUtils.isEmpty(errorMsg)) {
            reportEvent(907009005,errorMsg);
        }
    }
    public static void reportMessagingError(int error,
                                            String folderName, MessagingException me, String account) {
        // The text joins account, exception type, exception message and folder name with
        // underscores. Without an exception it ends in "_Exception null", an empty folder name is
        // left off, and a null exception message is appended as "null".
        StringBuilder builder = new StringBuilder();
        builder.append(
                !TextUtils.isEmpty(account) ?
                        HnUtils.maskEmailAddress(account) : "Account null")
                .append("_");
        String exception = "Exception null";
        if (me != null) {
            builder.append(me.getExceptionType()).append("_");
            exception = me.getMessage();
        }
        builder.append(exception);
        if (!TextUtils.isEmpty(folderName)) {
            builder.append("_").append(folderName);
        }
        reportEvent(error, builder.toString());
    }
    /**
     * Synchronized so the one-time lookup and the shared stream are used by one thread at a time.
     * The lookup repeats on each call until it succeeds once. Each send opens a stream for the
     * event code, sets the business id and the message, sends, logs a false or null result and
     * closes the stream. The four reflection exceptions caught below are logged, not thrown.
     */
    private static synchronized void sendEventReflectively(int eventCode, String msg) {
        try {
            if (sHasLookedStream) {
                sMonitorClass = Class.forName("android.util.IMonitor");
                sOpenEventStream = sMonitorClass.getMethod("openEventStream", new Class[] {
                        int.class });
                sEventStreamClass = Class.forName("android.util.IMonitor$EventStream");
                sSetParam = sEventStreamClass.getMethod("setParam", new Class[] {
                        short.class, String.class });
                sClose = sEventStreamClass.getMethod("close", new Class[] { });
                sSendEvent = sMonitorClass.getMethod("sendEvent", new Class<?> [] {
                        sEventStreamClass });
                sHasLookedStream = false;
            }
            if (null != sOpenEventStream && null != sSetParam && null != sClose) {
                if (null != sSendEvent) {
                    LogUtils.d(TAG,
                            "sendEvent->eventId:" + eventCode + ";reason:" + msg);
                    eventStream = sOpenEventStream.invoke(null,
                            new Object[] { eventCode });
                    sSetParam.invoke(eventStream, new Object[] {
                            Short.valueOf((short) 0), String.valueOf(BIZ_ID) });
                    sSetParam.invoke(eventStream, new Object[] {
                            Short.valueOf((short) 1), msg });
                    Boolean isSucc = (Boolean) sSendEvent.invoke(
                            null, new Object[] { eventStream });
                    if (null == isSucc || !isSucc) {
                        LogUtils.w(TAG, "sendEventMethod->failed!");
                    }
                    sClose.invoke(eventStream, new Object[] { });
                }
            }
        } catch (ClassNotFoundException e1) {
            LogUtils.e(TAG, "sendEvent ClassNotFoundException, ex:", e1);
        } catch (NoSuchMethodException e2) {
            LogUtils.e(TAG, "sendEvent NoSuchMethodException, ex:", e2);
        } catch (InvocationTargetException e3) {
            LogUtils.e(TAG, "sendEvent InvocationTargetException, ex:", e3);
        } catch (IllegalAccessException e4) {
            LogUtils.e(TAG, "sendEvent IllegalAccessException, ex:", e4);
        }
    }
    /**
     * Suppression is decided on the full message, so two long messages that differ only after
     * character 128 count as separate events, even though both are sent as the same first 128
     * characters.
     */
    protected static void reportEvent(int eventCode, @NonNull String msg) {
        if (!shouldRecordEvent(eventCode,msg)){
            return;
        }
        String target = msg;
        if (msg.length() > 128) {
            target = msg.substring(0, 128);
        }
        sendEventReflectively(eventCode, target);
    }
    public static void reportAccountError(int eventCode,
                                          Account account, String info, Exception e) {
        reportEvent(eventCode,
                MonitorReporter.buildAccountMessage(account, info, e));
    }

    /**
     * A null message contributes an empty description, so the text then starts with "|".
     */
    public static void reportMessageError(int eventCode, MimeMessage message, Exception e) {
        reportEvent(eventCode,
                MonitorReporter.describeMessage(message) + "|" + MonitorReporter.describeException(e));
    }
}
