/*
 * Collects meeting answers and sends them in one MeetingResponse request, then clears the changed
 * mark of the events the server took. The folder constructor reads, from the calendar provider,
 * the account's changed events of this folder's calendar and turns each own attendee status into a
 * UserResponse code. The other constructor answers a single meeting request message by its server
 * id and may mail the user's text to its sender. performOperation fills the responses list that
 * buildRequestEntity serializes and parseResponse walks, so it must run before both. ResultParser
 * collects the refused request ids, whose events stay marked changed.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;
import com.android.exchange.utility.CalendarUtilities;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends the user's answers to meeting invitations of a calendar folder (MeetingResponse): the
 * server events whose own attendee status the user changed on the device.
 */
public class EasCalendarMeetingResponse extends EasOperation {
    private static final String TAG = "EasCalendarMeetingResponse";
    private static final String ACCOUNT_TYPE = "com.android.email.exchange";

    /**
     * Its server id is sent as CollectionId in every Request and, in the folder path, selects the
     * calendar whose events are read; performOperation fails when it is null for a request
     * message.
     */
    private final Mailbox mailbox;
    /**
     * Pairs of {server id, UserResponse code}, rebuilt on each performOperation;
     * buildRequestEntity writes one Request per pair and parseResponse clears events from the same
     * list.
     */
    private final ArrayList<String[]> responses = new ArrayList<>();

    /** A meeting request message that is answered at once (not through its calendar event). */
    private final EmailContent.Message request;
    /**
     * Sent as is for the request message; in the folder constructor it is zero and unused, since
     * request is null there.
     */
    private final int userResponse;
    private final String userText;

    /**
     * Folder path: request stays null, which makes performOperation read changed events instead of
     * answering a message.
     */
    public EasCalendarMeetingResponse(Context context, Account account, Mailbox mailbox) {
        super(context, account);
        this.mailbox = mailbox;
        this.request = null;
        this.userResponse = 0;
        this.userText = null;
    }

    /**
     * Answers the meeting request message with a UserResponse (1 accept, 2 tentative, 3
     * decline); a text the user wrote goes to the organizer in a reply mail.
     */
    public EasCalendarMeetingResponse(Context context, Account account, EmailContent.Message request,
            int userResponse, String userText) {
        super(context, account);
        // The answer names the folder that holds the request message, so that folder's server id
        // becomes the CollectionId.
        this.mailbox = Mailbox.restoreMailbox(context, request.mailboxKey);
        this.request = request;
        this.userResponse = userResponse;
        this.userText = userText;
    }

    /** MeetingResponse UserResponse for an attendee status: 1 accepted, 2 tentative, 3 declined. */
    private static String toUserResponse(int status) {
        switch (status) {
            case Attendees.ATTENDEE_STATUS_ACCEPTED:
                return "1";
            case Attendees.ATTENDEE_STATUS_TENTATIVE:
                return "2";
            case Attendees.ATTENDEE_STATUS_DECLINED:
                return "3";
            // Other statuses, such as none or invited, give null and the event is left out of the
            // request, so it keeps its changed mark.
            default:
                return null;
        }
    }

    @Override
    public int performOperation() {
        // Cleared first so a second run of the same object does not send earlier answers again.
        responses.clear();
        if (request != null) {
            // Without a folder or a server id the request cannot be addressed, so nothing is sent.
            if (mailbox == null || request.serverId == null) {
                return RESULT_OTHER_FAILURE;
            }
            responses.add(new String[] {request.serverId, Integer.toString(userResponse)});
            final int result = super.performOperation();
            // The reply mail goes only when the server answer gave RESULT_OK and the user wrote
            // text; a null or empty text sends none.
            if (result == RESULT_OK && !android.text.TextUtils.isEmpty(userText)) {
                // The reply goes back to the request's sender under the same subject, marked read
                // and loaded, and is handed to sendMessage.
                final EmailContent.Message reply = new EmailContent.Message();
                reply.from = account.emailAddress;
                reply.to = request.from;
                reply.subject = request.subject;
                reply.text = userText;
                reply.flagRead = true;
                reply.flagLoaded = 1;
                sendMessage(account, reply);
            }
            return result;
        }
        // Selects the account's events marked changed (DIRTY=1) that have a server id and whose
        // calendar's _SYNC_ID equals this folder's server id; the subquery ties events to the
        // folder through their calendar.
        try (Cursor c = context.getContentResolver().query(
                CalendarUtilities.appendAccount(Events.CONTENT_URI, account.emailAddress, ACCOUNT_TYPE),
                new String[] {Events._SYNC_ID, Events.SELF_ATTENDEE_STATUS},
                Events.DIRTY + "=1 AND " + Events._SYNC_ID + " IS NOT NULL AND "
                        + Events.CALENDAR_ID + " IN (SELECT " + Calendars._ID + " FROM Calendars WHERE "
                        + Calendars._SYNC_ID + "=?)",
                new String[] {mailbox.serverId}, null)) {
            // Column 0 is the event's server id and column 1 its self attendee status; a null
            // cursor yields no rows.
            while (c != null && c.moveToNext()) {
                final String response = toUserResponse(c.getInt(1));
                if (response != null) {
                    responses.add(new String[] {c.getString(0), response});
                }
            }
        } catch (IllegalArgumentException | SecurityException e) {
            // A rejected query or missing permission is logged and treated as no events, so the
            // run ends with RESULT_OK and sends nothing.
            LogUtils.w(TAG, "cannot read events: %s", e.getClass().getName());
        }
        // Nothing to answer: no request is made and the call still reports success.
        if (responses.isEmpty()) {
            return RESULT_OK;
        }
        return super.performOperation();
    }

    @Override
    protected String getCommand() {
        return "MeetingResponse";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        final Serializer s = new Serializer();
        s.start(Tags.MREQ_MEETING_RESPONSE);
        for (String[] response : responses) {
            // Each Request holds UserResponse, the folder's server id as CollectionId, then the
            // event or message server id as RequestId, in list order.
            s.start(Tags.MREQ_REQUEST).data(Tags.MREQ_USER_RESPONSE, response[1])
                    .data(Tags.MREQ_COLLECTION_ID, mailbox.serverId)
                    .data(Tags.MREQ_REQ_ID, response[0]).end();
        }
        s.end().done();
        return createByteEntity(s);
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException {
        final InputStream in = response.getInputStream();
        // An empty body counts as success and returns before any event is cleared.
        if (in == null || response.isEmpty()) {
            return RESULT_OK;
        }
        final ResultParser parser;
        try {
            parser = new ResultParser(in);
        } catch (Parser.EmptyStreamException e) {
            return RESULT_OK;
        }
        parser.parse();
        LogUtils.i(TAG, "%d meeting responses, %d failed", responses.size(), parser.failures);
        // The accepted answers went out, so those events are no longer changed on the device.
        final android.content.ContentValues cv = new android.content.ContentValues();
        cv.put(Events.DIRTY, 0);
        // For a request message the loop runs over an empty list, so only folder-path events are
        // cleared. Each sent id not refused gets DIRTY=0; for example, sending ids A and B with B
        // refused clears only A.
        for (String[] sent : request != null ? new ArrayList<String[]>() : responses) {
            if (parser.failedIds.contains(sent[0])) {
                continue;
            }
            context.getContentResolver().update(
                    CalendarUtilities.appendAccount(Events.CONTENT_URI, account.emailAddress, ACCOUNT_TYPE),
                    cv, Events._SYNC_ID + "=?", new String[] {sent[0]});
        }
        // Refused answers still give RESULT_OK; their events keep DIRTY=1 and are picked up again
        // on the next run.
        return RESULT_OK;
    }

    /** Counts the requests that the server did not accept. */
    private static class ResultParser extends Parser {
        /**
         * Result elements with a status other than 1, counted even when they carry no RequestId.
         */
        int failures;
        final Set<String> failedIds = new HashSet<>();

        ResultParser(InputStream in) throws IOException {
            super(in);
        }

        void parse() throws IOException {
            // The first tag must be the MeetingResponse root; anything else fails the parse.
            if (nextTag(0) != Tags.MREQ_MEETING_RESPONSE) {
                throw new EasParserException();
            }
            while (nextTag(0) != END_DOCUMENT) {
                if (tag == Tags.MREQ_RESULT) {
                    parseResult();
                } else {
                    skipTag();
                }
            }
        }

        private void parseResult() throws IOException {
            String reqId = null;
            boolean failed = false;
            while (nextTag(Tags.MREQ_RESULT) != END) {
                if (tag == Tags.MREQ_STATUS) {
                    // Status 1 is success and any other value marks the Result failed. Status and
                    // RequestId may come in either order, since both are held until the end tag.
                    failed = getValueInt() != 1;
                } else if (tag == Tags.MREQ_REQ_ID) {
                    reqId = getValue();
                } else {
                    skipTag();
                }
            }
            // A failed Result without a RequestId is counted but cannot keep any event from being
            // cleared.
            if (failed) {
                failures++;
                if (reqId != null) {
                    failedIds.add(reqId);
                }
            }
        }
    }
}
