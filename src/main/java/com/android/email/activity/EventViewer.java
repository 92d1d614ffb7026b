/*
 * Turns a message id into a calendar view. viewEvent starts this activity with the id as the last
 * path segment of its URI, and onResume parses it and runs LoadEventTask once on the thread pool.
 * The task's result comes back through startEventView, which launches the calendar and finishes.
 * In the background the task reads the meeting UID from the message, finds the account's Exchange
 * calendar and the event carrying that UID, and falls back to a calendar time URI at the meeting
 * start when no event matches. The loading flag and the loadEventTask field stop a later onResume
 * from starting a second task or closing the activity early.
 */
package com.android.email.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;
import com.android.mail.ui.BaseActionbarActivity;
import com.android.mail.utils.PermissionUtils;
import com.android.mail.utils.Utils;

import java.text.ParseException;

/**
 * Opens the calendar event that belongs to an email message.
 */
public class EventViewer extends BaseActionbarActivity {
    private static final String TAG = "EventViewer";

    /**
     * Set once and never cleared here, so it marks that a load has already started for this
     * activity instance.
     */
    private EventViewer.LoadEventTask loadEventTask;
    /**
     * True from task start until startEventView; onResume reads it to decide whether a failed
     * start should finish the activity.
     */
    private boolean loading;

    private Intent createEventViewIntent(Uri uri) {
        LogUtils.i(TAG, "getEventViewIntent");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A time URI carries the meeting start instead of an event, so the DAY extra is added for
        // that kind only.
        if (uri.toString().startsWith("content://com.android.calendar/time/")) {
            intent.putExtra("VIEW", "DAY");
        }
        return intent;
    }

    final void startEventView(Uri uri) {
        LogUtils.i(TAG, "startEventView " + uri);
        // Uri.EMPTY is what the task returns when it found neither an event nor a parsable start
        // time, and in that case nothing is launched.
        if (!isDestroyed() && !isFinishing() && uri != null && !Uri.EMPTY.equals(uri)){
            Intent intent = createEventViewIntent(uri);
            Utils.safeStartActivityWithTag(this, intent, TAG);
        } else {
            LogUtils.w(TAG, "activity is destroyed or uri is empty");
        }
        // The activity finishes whether or not the calendar was started.
        loading = false;
        finish();
    }

    private static class LoadEventTask extends AsyncTask<Void, Void, Uri> {
        private Context context;
        private long messageId;
        /**
         * The class is static, so this field is its only link back to the activity for
         * onPostExecute.
         */
        final EventViewer viewer;
        LoadEventTask(EventViewer act, Context context, long messageId) {
            super();
            viewer = act;
            this.context = context;
            this.messageId = messageId;
        }

        /**
         * Matches the calendar whose account name is the email address and whose account type is
         * the Exchange type string; only the first row is used, and -1 is returned when none
         * matches.
         */
        private long getCalendarId(Account account) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            long calendarId = -1;
            try {
                cursor = contentResolver.query(Calendars.CONTENT_URI, new String[]{Calendars._ID},
                        Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
                        new String[]{account.emailAddress, "com.android.email.exchange"},
                        null);
                if (cursor != null && cursor.moveToNext()) {
                    calendarId = cursor.getLong(0);
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            LogUtils.authQueryCalendarDb("getCalendarId");
            return calendarId;
        }

        private long getEventId(Context context, long calendarId, String uid) {
            long eventId = -1;
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(Events.CONTENT_URI, new String[]{Events._ID},
                        Events.SYNC_DATA2 + "=? AND " + Events.CALENDAR_ID + "=?",
                        new String[]{uid, Long.toString(calendarId)}, null);
                // The UID is matched against SYNC_DATA2 within that calendar; with calendarId -1
                // the query still runs, and eventId stays -1 when no row matches.
                if (cursor != null && cursor.moveToNext()) {
                    eventId = cursor.getLong(0);
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            LogUtils.authQueryCalendarDb("getEventId");
            return eventId;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(context, messageId);
            Uri uri = Uri.EMPTY;
            if (msg == null) {
                return uri;
            }
            // Only the UID and DTSTART keys of the packed meeting info are read here.
            PackedString event = new PackedString(msg.meetingInfo);
            String uid = event.get("UID");
            long eventId = -1;
            if (!TextUtils.isEmpty(uid)) {
                Account account = Account.restoreAccount(context, msg.accountKey);
                try {
                    long calendarId = getCalendarId(account);
                    eventId = getEventId(context, calendarId, uid);
                } catch (SecurityException e) {
                    LogUtils.e(TAG, "calendar permission deny");
                }
            }
            // Only a non-negative id selects the event URI; every miss above leaves -1.
            if (eventId >= 0) {
                uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
            } else {
                try {
                    long start = Utility.parseEmailDateTimeToMillis(event.get
                            ("DTSTART"));
                    uri = Uri.parse("content://com.android.calendar/time/" + start);
                } catch (ParseException e) {
                    LogUtils.i(TAG, "failed to parse time");
                }
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            viewer.startEventView(uri);
        }
    }

    private boolean startLoadingEvent(Intent intent) {
        String msg;
        if (!PermissionUtils.isPermissionGranted(Manifest.permission.READ_CALENDAR, this)) {
            msg = "calendar permission is not granted";
        } else if (intent == null) {
            msg = "input intent is null!";
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                // Preset so that a NumberFormatException, which Long.parseLong also throws for a
                // null segment, is logged with this message.
                msg = "illegal string for id";
                try {
                    long id = Long.parseLong(uri.getLastPathSegment());
                    if (id >= 0) {
                        // After an earlier onResume the task already exists, so this returns true
                        // without starting another one.
                        if (loadEventTask == null) {
                            loading = true;
                            loadEventTask = new LoadEventTask(this, this, id);
                            loadEventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            LogUtils.i(TAG, "event is loading");
                        }
                        return true;
                    }
                    // Reached for a negative id, such as a URI ending in /event/-3.
                    msg = "invalid id";
                } catch (NumberFormatException e) {
                    // nothing to do
                }
            } else {
                msg = "uri is null!";
            }
        }
        LogUtils.w(TAG, msg);
        return false;
    }

    public static void viewEvent(Context context, long messageId) {
        // Negative ids are rejected here and rejected again by startLoadingEvent.
        if (context == null || messageId < 0) {
            LogUtils.w(TAG, "cannot view event by message " + messageId);
            return;
        }
        Intent intent = new Intent(context, EventViewer.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The message id goes into the last path segment, which startLoadingEvent parses with
        // Long.parseLong.
        intent.setData(Uri.parse("eventview://ui.email2.android.com/event/" + messageId));
        Utils.safeStartActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (startLoadingEvent(getIntent())) {
            // task start running
        } else {
            // A failed start finishes the activity only when no task is running; a running task
            // finishes it later through startEventView.
            if (!loading) {
                finish();
                return;
            }
        }
        LogUtils.i(TAG, "onResume " + loading);
    }
}
