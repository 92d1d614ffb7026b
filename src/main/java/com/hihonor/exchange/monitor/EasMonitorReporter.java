/*
 * Reports Exchange monitoring events for EAS operations. A concurrent registry maps each parser to
 * the operation that owns it, so a report can look up the parser from the operation. Each report
 * is built as a pipe-delimited message holding the masked account address, the operation class
 * name, the text and the exception description. The generic sync event id 907009005 is then
 * refined using the mailbox type, the operation class or the parser class before it reaches
 * MonitorReporter.reportEvent. Parsers must be registered before reporting for the parser-based
 * refinement to apply.
 */
package com.hihonor.exchange.monitor;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.adapter.CalendarSyncParser;
import com.android.exchange.adapter.ContactsSyncParser;
import com.android.exchange.adapter.Parser;
import com.android.exchange.eas.EasLoadAttachment;
import com.android.exchange.eas.EasOperation;
import com.android.exchange.eas.EasSyncBase;
import com.hihonor.emailcommon.monitor.MonitorReporter;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EasMonitorReporter extends MonitorReporter {
    /**
     * ConcurrentHashMap rejects null keys and values, so registerOperation and getOperation need a
     * non-null parser, and registerOperation also needs a non-null operation.
     */
    private static ConcurrentHashMap<Parser, EasOperation> operationsByParser = new ConcurrentHashMap();

    public static void registerOperation(Parser parser, EasOperation easOperation) {
        operationsByParser.put(parser, easOperation);
    }

    /**
     * For example, with no operation, message "timeout" and no exception, the result is
     * "EasOperation null|timeout". A null message is written as "null", and the exception part
     * appears only when an exception is given.
     */
    private static String buildReportMessage(EasOperation easOperation, String message, Exception exception) {
        StringBuffer stringBuffer = new StringBuffer();
        if (easOperation != null) {
            stringBuffer.append(HnUtils.maskEmailAddress(easOperation.getAccount() == null ? null
                    : easOperation.getAccount().getEmailAddress())).append("|").append(easOperation.getClass().getSimpleName());
        } else {
            stringBuffer.append("EasOperation null");
        }
        stringBuffer.append("|");
        if (message != null) {
            stringBuffer.append(message);
        } else {
            stringBuffer.append("null");
        }
        if (exception != null) {
            stringBuffer.append("|").append(MonitorReporter.describeException(exception));
        }
        return stringBuffer.toString();
    }

    public static void unregisterOperation(Parser parser) {
        if (parser != null) {
            operationsByParser.remove(parser);
        }
    }

    public static EasOperation getOperation(Parser parser) {
        return operationsByParser.get(parser);
    }

    /**
     * Types 65 and 81 give 907009008, and 66 and 82 give 907009007. Any other type returns the
     * same generic id the reporter refines, so such mailboxes stay generic.
     */
    public static int getEventIdByMailboxType(int mailboxType) {
        LogUtils.i("MonitorReporter", "getEventIdByMailboxType->%d", Integer.valueOf(mailboxType));
        switch (mailboxType) {
            case 65:
                return 907009008;
            case 66:
            case 82:
                return 907009007;
            case 81:
                return 907009008;
            default:
                return 907009005;
        }
    }

    /**
     * Linear scan by identity. It returns the first matching key, which is in no fixed order if
     * one operation is registered under several parsers, and null if none is found.
     */
    private static Parser findParserForOperation(EasOperation easOperation) {
        for (Map.Entry entry : operationsByParser.entrySet()) {
            if (entry.getValue() == easOperation) {
                return (Parser) entry.getKey();
            }
        }
        return null;
    }

    /**
     * The attachment description follows a "|"; a null attachment or description sends the message
     * alone. A null message combined with an attachment appears as the text "null".
     */
    public static void reportWithAttachment(int eventId, EasOperation easOperation, EmailContent.Attachment attachment, String message, Exception exception) {
        String attachmentInfo = attachment != null ? MonitorReporter.describeAttachment(attachment) : null;
        if (attachmentInfo == null) {
            reportWithMsgAndException(eventId, easOperation, message, exception);
        } else {
            reportWithMsgAndException(eventId, easOperation, message + "|" + attachmentInfo, exception);
        }
    }

    /** The operation that a parser works for (the source of a parser's report). */
    public static EasOperation getSource(Parser parser) {
        return getOperation(parser);
    }

    /** The event id of a mailbox type. */
    public static int getEventId(int mailboxType) {
        return getEventIdByMailboxType(mailboxType);
    }

    public static void report(int eventId, EasOperation easOperation, String message) {
        reportWithMessage(eventId, easOperation, message);
    }

    public static void reportWithException(int eventId, EasOperation easOperation, Exception exception) {
        reportWithMsgAndException(eventId, easOperation, null, exception);
    }

    public static void reportWithMessage(int eventId, EasOperation easOperation, String message) {
        reportWithMsgAndException(eventId, easOperation, message, null);
    }

    public static void reportWithMsgAndException(int eventId, EasOperation easOperation, String message, Exception exception) {
        String reportMessage = buildReportMessage(easOperation, message, exception);
        // Without an operation, the event id is reported unrefined.
        if (easOperation == null) {
            LogUtils.w("MonitorReporter", "reportWithMsgAndException->Null easOperation!");
            MonitorReporter.reportEvent(eventId, reportMessage);
            return;
        }
        Parser parser = findParserForOperation(easOperation);
        // Generic sync failures are refined into a more specific event id.
        if (eventId == 907009005) {
            // EasSyncBase is checked first, so a sync operation is classified by its mailbox type
            // even when its parser is a contacts or calendar parser.
            if (easOperation instanceof EasSyncBase) {
                Mailbox mailbox = ((EasSyncBase) easOperation).W();
                if (mailbox == null) {
                    LogUtils.i("MonitorReporter", "reportWithMsgAndException->Get mailbox null");
                    // No event is reported at all when the sync operation has no mailbox.
                    return;
                }
                eventId = getEventIdByMailboxType(mailbox.type);
            } else if (easOperation instanceof EasLoadAttachment) {
                eventId = 907009006;
            } else if (parser != null && (parser instanceof ContactsSyncParser)) {
                eventId = 907009007;
            } else if (parser != null && (parser instanceof CalendarSyncParser)) {
                eventId = 907009008;
            }
        }
        // Ids other than 907009005 pass through unchanged.
        MonitorReporter.reportEvent(eventId, reportMessage);
    }
}
