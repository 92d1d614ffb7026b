/*
 * Turns the Commands of a calendar folder's Sync response into calendar provider operations and
 * applies them in one batch. parseResponses passes each Add, Change, Delete or SoftDelete to
 * command, which reads the ServerId and ApplicationData; readEvent turns the event properties into
 * column values. Operations collect in ops until commitChanges sends them and empties the list.
 * Every write uses a URI marked as a sync adapter call for this account. The folder's calendar row
 * is looked up, or created, on first need and its id is cached.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the Sync response of a calendar folder into events of the calendar provider: subject,
 * start and end, location, all-day flag.
 */
public class CalendarSyncParser extends AbstractSyncParser {
    private static final String TAG = "CalendarSyncParser";
    private static final String ACCOUNT_TYPE = "com.android.email.exchange";
    /**
     * The page value sits above the six low bits, so OR-ing it with a token up to 0x3F gives a
     * distinct tag: 4 << 6 is 256, and ALL_DAY_EVENT is 256 | 0x06 = 262.
     */
    private static final int CALENDAR_PAGE = 4 << 6;
    private static final int ALL_DAY_EVENT = CALENDAR_PAGE | 0x06;
    private static final int END_TIME = CALENDAR_PAGE | 0x12;
    private static final int LOCATION = CALENDAR_PAGE | 0x17;
    private static final int SUBJECT = CALENDAR_PAGE | 0x26;
    private static final int START_TIME = CALENDAR_PAGE | 0x27;

    /**
     * Pending operations, filled while parsing and sent and cleared by commitChanges.
     */
    private final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
    /**
     * Cached id of this folder's calendar, -1 until getCalendarId finds or creates one. It stays
     * -1 if the insert returns no URI, so the next call tries again.
     */
    private long calendarId = -1;

    public CalendarSyncParser(Context context, ContentResolver resolver, InputStream in,
            Mailbox mailbox, Account account) throws IOException {
        super(context, resolver, in, mailbox, account);
    }

    /**
     * Adds the sync-adapter flag and this account's name and type as query parameters, which the
     * calendar provider reads to treat the call as the account's sync adapter.
     */
    private Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, account.emailAddress)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE).build();
    }

    /**
     * Returns the cached id if set. Otherwise it looks for this account's calendar whose _SYNC_ID
     * is the folder's server id, and inserts one named after the folder when none exists.
     */
    private long getCalendarId() {
        if (calendarId >= 0) {
            return calendarId;
        }
        try (Cursor c = resolver.query(Calendars.CONTENT_URI, new String[] {Calendars._ID},
                Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=? AND "
                        + Calendars._SYNC_ID + "=?",
                new String[] {account.emailAddress, ACCOUNT_TYPE, mailbox.serverId}, null)) {
            // A null cursor or an empty result falls through to the insert below.
            if (c != null && c.moveToFirst()) {
                calendarId = c.getLong(0);
                return calendarId;
            }
        }
        final ContentValues cv = new ContentValues();
        cv.put(Calendars.ACCOUNT_NAME, account.emailAddress);
        cv.put(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        cv.put(Calendars._SYNC_ID, mailbox.serverId);
        cv.put(Calendars.NAME, mailbox.displayName);
        cv.put(Calendars.CALENDAR_DISPLAY_NAME, mailbox.displayName);
        cv.put(Calendars.OWNER_ACCOUNT, account.emailAddress);
        cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        cv.put(Calendars.SYNC_EVENTS, 1);
        cv.put(Calendars.VISIBLE, 1);
        final Uri uri = resolver.insert(asSyncAdapter(Calendars.CONTENT_URI), cv);
        // The new row id is the last path segment of the returned URI, so .../calendars/12 gives
        // 12.
        calendarId = uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
        return calendarId;
    }

    /**
     * Picks the pattern by whether the text has a dash: the form with dashes and colons, otherwise
     * the compact form. Both are read as UTC. DateFormat.parse reads from the start, so trailing
     * text such as fraction digits or a zone letter is ignored, and text that does not match
     * yields 0.
     */
    private static long parseTime(String value) {
        final SimpleDateFormat format = new SimpleDateFormat(
                value.contains("-") ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyyMMdd'T'HHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Reads children until endTag closes and keeps only the five known event properties, skipping
     * others whole so the parser stays in step. A property missing from the item is left out of
     * the values, so an update leaves that column as stored.
     */
    private ContentValues readEvent(int endTag) throws IOException {
        final ContentValues cv = new ContentValues();
        while (nextTag(endTag) != END) {
            switch (tag) {
                case SUBJECT:
                    cv.put(Events.TITLE, getValue());
                    break;
                case START_TIME:
                    cv.put(Events.DTSTART, parseTime(getValue()));
                    break;
                case END_TIME:
                    cv.put(Events.DTEND, parseTime(getValue()));
                    break;
                case LOCATION:
                    cv.put(Events.EVENT_LOCATION, getValue());
                    break;
                case ALL_DAY_EVENT:
                    cv.put(Events.ALL_DAY, getValueInt());
                    break;
                default:
                    skipTag();
            }
        }
        return cv;
    }

    /**
     * Queues one operation per command: an insert for Add, an update by _SYNC_ID for Change, and a
     * delete by _SYNC_ID for Delete and SoftDelete. Nothing is queued without a ServerId, or for
     * an Add or Change without ApplicationData.
     */
    private void command(int commandTag) throws IOException {
        String serverId = null;
        ContentValues cv = null;
        while (nextTag(commandTag) != END) {
            if (tag == Tags.SYNC_SERVER_ID) {
                serverId = getValue();
            } else if (tag == Tags.SYNC_APPLICATION_DATA) {
                cv = readEvent(Tags.SYNC_APPLICATION_DATA);
            } else {
                skipTag();
            }
        }
        if (serverId == null) {
            return;
        }
        final Uri events = asSyncAdapter(Events.CONTENT_URI);
        if (commandTag == Tags.SYNC_ADD && cv != null) {
            // Calendar id, sync id and time zone are set only on insert; an update leaves them as
            // stored.
            cv.put(Events.CALENDAR_ID, getCalendarId());
            cv.put(Events._SYNC_ID, serverId);
            cv.put(Events.EVENT_TIMEZONE, "UTC");
            ops.add(ContentProviderOperation.newInsert(events).withValues(cv).build());
        } else if (commandTag == Tags.SYNC_CHANGE && cv != null) {
            ops.add(ContentProviderOperation.newUpdate(events)
                    .withSelection(Events._SYNC_ID + "=?", new String[] {serverId})
                    .withValues(cv).build());
        } else if (commandTag != Tags.SYNC_ADD && commandTag != Tags.SYNC_CHANGE) {
            ops.add(ContentProviderOperation.newDelete(events)
                    .withSelection(Events._SYNC_ID + "=?", new String[] {serverId}).build());
        }
    }

    @Override
    public void parseResponses() throws IOException {
        // Children other than the four commands are skipped whole, so reading continues after
        // them.
        while (nextTag(Tags.SYNC_COMMANDS) != END) {
            if (tag == Tags.SYNC_ADD || tag == Tags.SYNC_CHANGE || tag == Tags.SYNC_DELETE
                    || tag == Tags.SYNC_SOFT_DELETE) {
                command(tag);
            } else {
                skipTag();
            }
        }
    }

    @Override
    public void parseCollection() throws IOException {
        // The element is skipped whole, so nothing in it reaches the provider.
        skipTag();
    }

    @Override
    public void commitChanges() throws RemoteException, android.content.OperationApplicationException {
        // The list is cleared only after applyBatch returns, so if it throws, the operations stay
        // queued.
        if (!ops.isEmpty()) {
            resolver.applyBatch(CalendarContract.AUTHORITY, ops);
            LogUtils.i(TAG, "commitChanges -> %d operations", ops.size());
            ops.clear();
        }
    }

    @Override
    protected void resetAndDeleteData() {
        // Deletes every event of this folder's calendar. If no calendar exists yet, getCalendarId
        // creates one first, and the delete then matches nothing.
        resolver.delete(asSyncAdapter(Events.CONTENT_URI), Events.CALENDAR_ID + "=?",
                new String[] {Long.toString(getCalendarId())});
    }
}
