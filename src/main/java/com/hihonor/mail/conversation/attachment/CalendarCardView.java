/*
 * Shows a meeting card inside a conversation item, built from packed calendar key/value data, and
 * lets the user answer the invite, open the event or share it as a calendar file. bind picks the
 * data source. It uses the stored string on the conversation when the account passes
 * HnUtils.isEasProtocol and flag 0x80 is clear. Otherwise it takes stored data marked VERSION 1,
 * or parses a single calendar-typed attachment in ParseCalendarTask, which hands the result back
 * through onCalendarParsed. bindCalendar fills title, time, location, attendees and response
 * buttons. onClick sends responses through InviteCommandHandler, opens the event after consent and
 * permission checks, or shares a file that CreateCalendarTask writes when none exists.
 */
package com.hihonor.mail.conversation.attachment;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.email.activity.EventViewer;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;
import com.android.mail.FormattedDateBuilder;
import com.android.mail.providers.Attachment;
import com.android.mail.providers.Conversation;
import com.android.mail.utils.MimeType;
import com.android.mail.utils.PermissionUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.calendar.CalendarCardUtils;
import com.hihonor.emailcommon.calendar.CalendarParser;
import com.hihonor.emailcommon.calendar.CalendarUtils;
import com.hihonor.emailcommon.calendar.SimpleIcsWriter;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.conversation.ChatCallback;
import com.hihonor.mail.conversation.ChatItemView;
import com.hihonor.mail.utils.AttachmentHelper;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

/**
 * This class shows calendar inside conversation item View.
 */
public class CalendarCardView extends LinearLayout implements View.OnClickListener {

    private static final String LOG_TAG = "CalendarCardView";

    /**
     * Conversation currently shown; its id decides whether bind resets cached state and whether a
     * finished parse is applied to this card.
     */
    Conversation conversation;

    /**
     * Set on each non-null bind; supplies the account for the protocol and organizer checks, and
     * requests calendar permissions.
     */
    private ChatCallback callback;

    /**
     * The single calendar attachment chosen by findCalendarAttachment, or null when there are none
     * or several; when set, shareCalendar shares it directly instead of writing a file.
     */
    private Attachment attachment;

    /**
     * Enclosing item that is asked to re-layout after each bind; a later bind passing null keeps
     * the earlier one.
     */
    ChatItemView itemView;

    /**
     * Last calendar data handed to bindCalendar; bind clears it when the conversation id changes,
     * reuses it otherwise, and CreateCalendarTask writes it out when sharing.
     */
    private PackedString packedCalendar;

    private HwTextView subjectView;

    private HwTextView timeView;

    private HwTextView locationView;

    private HwTextView contactsView;

    /**
     * Row holding locationView, hidden when the LOC value is empty.
     */
    private View locationItem;

    /**
     * Layout holding the accept, tentative and decline buttons.
     */
    private View responseView;

    /**
     * Row holding the attendee names and count, hidden when no attendee parses.
     */
    private View contactsItem;

    private HwTextView contactsCountView;

    /**
     * Most recently started parse, kept so a repeated bind for the same conversation id does not
     * start a second one.
     */
    private ParseCalendarTask parseTask;

    /**
     * Consent dialog, tracked so repeated clicks do not stack dialogs and so it can be dismissed
     * on detach.
     */
    private AlertDialog dialog;

    /**
     * Created with the view, so it is tied to the content resolver of the view's context.
     */
    private final InviteCommandHandler inviteHandler = new InviteCommandHandler(this);

    /**
     * Sends invite responses to the email provider off the main thread, reading the card's bound
     * conversation at call time rather than at construction.
     */
    private static class InviteCommandHandler extends AsyncQueryHandler {

        final CalendarCardView view;

        InviteCommandHandler(CalendarCardView view) {
            super(view.getContext().getContentResolver());
            this.view = view;
        }

        /**
         * Updates the provider row uimessage/<id> for the currently bound conversation, e.g. id 42
         * gives .../uimessage/42, with token 0, no cookie and no selection; no completion callback
         * is defined in this class, so the result is not observed.
         */
        final void updateResponse(ContentValues values) {
            final Uri uri = Uri.parse(
                "content://com.android.email.provider/uimessage/" + view.conversation.id);
            startUpdate(0, null, uri, values, null, null);
        }
    }

    /**
     * parse calendar file
     */
    private static class ParseCalendarTask extends AsyncTask<Void, Void, String> {

        /**
         * Context used for both parsing and saving, held until the task finishes.
         */
        private Context context;

        private Uri calendarUri;

        /**
         * Conversation the parse was started for; its id tags the task, and the result is written
         * into this object even if the card has moved on to another conversation.
         */
        private com.android.mail.providers.Conversation conversation;

        final CalendarCardView view;

        ParseCalendarTask(CalendarCardView view, Context context, Uri calendarUri,
            com.android.mail.providers.Conversation conversation) {
            this.view = view;
            this.context = context;
            this.calendarUri = calendarUri;
            this.conversation = conversation;
            LogUtils.d(LOG_TAG, "ParseCalTask " + this.calendarUri);
        }

        /**
         * Lets parseCalendarAttachment tell whether this task already covers the conversation
         * being bound.
         */
        final long getConversationId() {
            return conversation.id;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a pool thread: parses the attachment URI into a packed string, then stores
            // it under the conversation id through CalendarCardUtils before returning it.
            CalendarParser parser = new CalendarParser();
            String info = parser.parseCalendarUri(context, calendarUri);
            CalendarCardUtils.saveCalendarInfo(context, info, conversation.id);
            return info;
        }

        @Override
        protected void onPostExecute(String info) {
            // Runs on the main thread, where it is safe to touch views; onCalendarParsed decides
            // whether the card still wants this result.
            super.onPostExecute(info);
            LogUtils.i(LOG_TAG, "parse calendar finished");
            view.onCalendarParsed(info, conversation);
        }
    }

    /**
     * create calendar file
     */
    private static class CreateCalendarTask extends AsyncTask<Void, Void, File> {

        final CalendarCardView view;

        private Context context;

        private File file;

        /**
         * Calendar data captured when sharing started, so the file reflects the card's state at
         * click time.
         */
        private PackedString packedCalendar;

        private long eventStartMillis;

        CreateCalendarTask(CalendarCardView view, Context context, File file,
            PackedString packedCalendar, long eventStartMillis) {
            this.view = view;
            this.context = context;
            this.file = file;
            this.packedCalendar = packedCalendar;
            this.eventStartMillis = eventStartMillis;
        }

        /**
         * Builds the whole VCALENDAR in memory before touching the file, then replaces the file:
         * an old one is deleted, a new one created unless HnUtils.isIudfSupported(), and the bytes
         * written in one call. On an open or write failure the partial file is deleted and the
         * error is only logged; an IOException from createNewFile propagates to doInBackground.
         */
        private void writeCalendarFile(File file, PackedString packedCalendar) throws IOException {
            SimpleIcsWriter output = new SimpleIcsWriter();
            output.writeTag("BEGIN", "VCALENDAR");
            output.writeTag("VERSION", "2.0");
            output.writeTag("METHOD", "PUBLISH");
            output.writeTag("PRODID", "AndroidEmail");
            // The timezone block comes before VEVENT because the DTSTART and DTEND tags written by
            // addDateTimes refer to the same default zone by its TZID.
            CalendarUtils.writeTimeZone(TimeZone.getDefault(), output);
            output.writeTag("BEGIN", "VEVENT");
            // Properties are written in this fixed order; optional ones such as LOCATION, SUMMARY
            // and DESCRIPTION are simply absent when their values are empty.
            addDateTimes(output, packedCalendar);
            addLocation(output, packedCalendar);
            addSummary(output, packedCalendar);
            addDescription(output);
            output.writeTag("CLASS", "PUBLIC");
            output.writeTag("TRANSP", "OPAQUE");
            output.writeTag("PRIORITY", "5");
            output.writeTag("END", "VEVENT");

            output.writeTag("END", "VCALENDAR");
            OutputStream outputStream = null;
            // A delete failure is only logged; the FileOutputStream below still truncates and
            // overwrites the file.
            if (file.exists() && !file.delete()) {
                LogUtils.w(LOG_TAG, "cannot delete file");
            }
            if (!HnUtils.isIudfSupported() && !file.createNewFile()) {
                LogUtils.w(LOG_TAG, "cannot create new file");
            }
            try {
                outputStream = new FileOutputStream(file);
                outputStream.write(output.getBytes());
                outputStream.flush();
            } catch (FileNotFoundException ex) {
                LogUtils.w(LOG_TAG, "file not found when create file");
                // Removing the partial file means the next share finds no file and writes it
                // again, instead of reusing a broken one.
                file.delete();
            } catch (IOException ex) {
                LogUtils.w(LOG_TAG, "io exception when create file");
                file.delete();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                        LogUtils.w(LOG_TAG, "createFile close outputStream exception", ex);
                    }
                }
            }
        }

        private void addDescription(SimpleIcsWriter output) {
            // shareCalendar passes conversation.id here as eventStartMillis. If no body is found,
            // the event is written without a DESCRIPTION. Field q is preferred over p whenever q
            // is non-empty.
            EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(context, eventStartMillis);
            if (body == null) {
                LogUtils.w(LOG_TAG, "body is null " + eventStartMillis);
                return;
            }
            String description;
            // The plain text body is preferred; the HTML body is used only when the text is null
            // or empty.
            if (!TextUtils.isEmpty(body.textContent)) {
                description = body.textContent;
            } else {
                description = body.htmlContent;
            }
            if (!TextUtils.isEmpty(description)) {
                output.writeTag("DESCRIPTION", description);
            }
        }

        /**
         * Reads the same LOC key that initLocation shows on the card.
         */
        private void addLocation(SimpleIcsWriter output, PackedString packedCalendar) {
            String loc = packedCalendar.get("LOC");
            if (!TextUtils.isEmpty(loc)) {
                output.writeTag("LOCATION", loc);
            }
        }

        /**
         * Timed events get ;TZID=<default zone id>, e.g. DTSTART;TZID=Europe/Berlin, and all-day
         * events get ;VALUE=DATE; the third argument to millisToEasDateTime is true only for timed
         * events. A missing or unparsable DTSTART or DTEND becomes 0 through parseTimeMillis, so
         * the epoch is written.
         */
        private void addDateTimes(SimpleIcsWriter output, PackedString packedCalendar) {
            boolean isAllDay = "1".equals(
                    packedCalendar.get("ALLDAY"));
            TimeZone localTimeZone = TimeZone.getDefault();
            String tzPostfix = isAllDay ? ";VALUE=DATE"
                    : ";TZID=" + localTimeZone.getID();

            // date time start
            long startTime = view.parseTimeMillis(packedCalendar.get(
                "DTSTART"));
            String dtStartTag = "DTSTART" + tzPostfix;
            String dtStartValue = CalendarUtils.millisToEasDateTime(startTime, localTimeZone, !isAllDay);
            output.writeTag(dtStartTag, dtStartValue);

            // date time end
            long endTime = view.parseTimeMillis(packedCalendar.get(
                "DTEND"));
            String dtEndTag = "DTEND" + tzPostfix;
            String dtEndValue = CalendarUtils.millisToEasDateTime(endTime, localTimeZone, !isAllDay);
            output.writeTag(dtEndTag, dtEndValue);
        }

        /**
         * Same TITLE key that initTitle shows; an empty title writes no SUMMARY rather than the
         * placeholder text.
         */
        private void addSummary(SimpleIcsWriter output, PackedString packedCalendar) {
            String summary = packedCalendar.get("TITLE");
            if (!TextUtils.isEmpty(summary)) {
                output.writeTag("SUMMARY", summary);
            }
        }

        /**
         * Returns the file whether or not writing succeeded; onPostExecute filters out failed
         * writes by checking existence and length.
         */
        @Override
        protected File doInBackground(Void... aVoid) {
            try {
                writeCalendarFile(file, packedCalendar);
            } catch (IOException ex) {
                LogUtils.e(LOG_TAG, "IOException");
            }
            return file;
        }

        @Override
        protected void onPostExecute(File data) {
            if (data == null) {
                LogUtils.w(LOG_TAG, "onPostExecute, file is null!");
                return;
            }
            super.onPostExecute(data);
            // Shares only when a non-empty file exists; a failed write ends silently, with nothing
            // shown to the user.
            if (data.exists() && data.length() > 0) {
                view.shareFile(data);
            }
        }
    }

    /**
     * Child views are looked up in onFinishInflate, so bind needs inflation to be complete before
     * it runs.
     */
    public CalendarCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * share ics file to other app
     * @param file ics file
     */
    final void shareFile(File file) {
        // Wraps the written file as an attachment so it goes through the same share path as a
        // received calendar attachment.
        Attachment att = toAttachment(file);
        shareAttachment(att);
    }

    private Attachment toAttachment(File file) {
        // Only name, content type and a file URI are set; text/calendar is fixed regardless of the
        // file's extension.
        Attachment att = new Attachment();
        att.setName(file.getName());
        att.setContentType("text/calendar");
        att.contentUri = Uri.fromFile(file);
        return att;
    }

    private void shareAttachment(Attachment att) {
        LogUtils.i(LOG_TAG, "startShareCalendar");
        // When AttachmentHelper cannot build a share intent, nothing happens and nothing is shown;
        // starting goes through Utils.safeStartActivity.
        Optional<Intent> intentOptional = AttachmentHelper.getShareIntent(getContext(), att);
        if (intentOptional.isPresent()) {
            Utils.safeStartActivity(getContext(), intentOptional.get());
        }
    }

    private void parseCalendarAttachment(Conversation conversation) {
        // Without an attachment, or when attachment.isPresentLocally() is false, the card is hidden and no parse
        // starts.
        if (attachment == null || !attachment.isPresentLocally()) {
            setVisibility(GONE);
            return;
        }
        // A new task starts only when none exists or the last one was for another id. For example,
        // rebinding conversation 42 while its parse runs reuses that task, while switching to 43
        // starts a new one; the old task is not cancelled, and onCalendarParsed drops its result
        // by the id check.
        if (parseTask == null || parseTask.getConversationId() != conversation.id) {
            parseTask = new ParseCalendarTask(this, getContext(), attachment.contentUri, conversation);
            // The thread pool lets parses for different conversations run side by side instead of
            // queueing on the serial executor.
            parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private Optional<File> getCalendarFile(Conversation conversation) {
        // The path is cache dir / last segment of conversation.uri / conversation id / calendar.vcs.
        // For id 42 that ends in ".../42/calendar.vcs".
        File receiverFile = new File(HnUtils.getStoragePath(getContext()), conversation.uri.getLastPathSegment());
        File calendarFile = new File(receiverFile, Long.toString(conversation.id));
        // If the directory cannot be made, empty is returned and shareCalendar logs and stops
        // without sharing.
        if (!calendarFile.exists()) {
            if (!calendarFile.mkdirs()) {
                LogUtils.w(LOG_TAG, "mkdirs failed");
                return Optional.empty();
            }
        }
        // Only the path is returned; shareCalendar checks whether the file already exists.
        return Optional.of(new File(calendarFile, "calendar.vcs"));
    }

    /**
     * Picks a layout by case. All-day shows the start date (short if today, medium otherwise), a
     * space, then the all-day label. Start and end on the same half-day or the same day show the
     * start (compact if today, long otherwise), " - ", then a compact end. Anything longer shows
     * both ends in long form.
     */
    private String formatTimeRange(long startTime, long endTime, boolean isAllDay) {
        Date eventTime = new Date(startTime);
        Date endTimeDate = new Date(endTime);
        // get today time
        Date now = new Date(System.currentTimeMillis());

        StringBuilder sb = new StringBuilder();
        CharSequence startTimeStr;
        CharSequence endTimeStr;
        FormattedDateBuilder builder = new FormattedDateBuilder(getContext());
        if (isAllDay) {
            boolean today = CalendarUtils.isSameDay(eventTime, now);
            startTimeStr = formatDate(startTime, today, true, builder);
            endTimeStr = getContext().getString(R.string.calendar_agenda_all_day);
        } else if (CalendarUtils.isSameHalfDay(eventTime, endTimeDate)) {
            boolean today = CalendarUtils.isSameDay(eventTime, now);
            startTimeStr = formatDate(startTime, today, false, builder);
            endTimeStr = builder.formatDateCompact(endTime);
        } else if (CalendarUtils.isSameDay(eventTime, endTimeDate)) {
            boolean today = CalendarUtils.isSameDay(eventTime, now);
            startTimeStr = formatDate(startTime, today, false, builder);
            endTimeStr = builder.formatDateCompact(endTime);
        } else {
            startTimeStr = builder.formatDateLong(startTime);
            endTimeStr = builder.formatDateLong(endTime);
        }
        sb.append(startTimeStr);
        // The all-day label is joined with a space, while real ranges use a dash, e.g. start " - "
        // end.
        sb.append(isAllDay ? " " : " - ");
        sb.append(endTimeStr);
        return sb.toString();
    }

    /**
     * Missing or unparsable times become 0, so an incomplete event is formatted as starting or
     * ending at the epoch.
     */
    private String formatTime(PackedString packedCalendar) {
        boolean isAllDay = isAllDay(packedCalendar);
        long startTime = parseTimeMillis(packedCalendar.get("DTSTART"));
        long endTime = parseTimeMillis(packedCalendar.get("DTEND"));
        return formatTimeRange(startTime, endTime, isAllDay);
    }

    /**
     * For timed events the compact form is used only for today and the long form for other days;
     * all-day events use the short or medium forms instead.
     */
    private CharSequence formatDate(long time, boolean today, boolean isAllDay,
        FormattedDateBuilder builder) {
        if (isAllDay) {
            return today ? builder.formatDateShort(time) : builder.formatDateMedium(time);
        } else {
            return today ? builder.formatDateCompact(time) : builder.formatDateLong(time);
        }
    }

    /**
     * Stored calendars take their attendees from the conversation, parsed ones from the ATTENDEE
     * value. No parsed address hides the row.
     */
    private void initMeetingContacts(PackedString packedCalendar, boolean isFromDb) {

        Address[] attendees;
        if (isFromDb) {
            attendees = Address.parse(conversation.toAddresses);
        } else {
            String attendeesStr = packedCalendar.get("ATTENDEE");
            attendees = Address.parse(attendeesStr);
        }
        if (attendees == null || attendees.length == 0) {
            LogUtils.d(LOG_TAG, "initMeetingContacts attendees is empty");
            contactsItem.setVisibility(GONE);
            return;
        }
        contactsItem.setVisibility(VISIBLE);
        // The trailing space keeps the names visually apart from the count shown next to them.
        contactsView.setText(Address.toFriendly(attendees) + " ");
        // attendees.length both selects the plural form and fills the number, e.g. three addresses
        // give the form for 3 with 3 inserted.
        String countStr = getResources()
                .getQuantityString(R.plurals.easymail_reply_recipient_many2, attendees.length,
                                   attendees.length);
        contactsCountView.setText(countStr);
    }

    /**
     * Text is set only when present; the row is hidden rather than left showing the previous
     * calendar's location.
     */
    private void initLocation(PackedString packedCalendar) {
        String locationText = packedCalendar.get("LOC");
        if (!TextUtils.isEmpty(locationText)) {
            locationView.setText(locationText);
            locationItem.setVisibility(VISIBLE);
        } else {
            locationItem.setVisibility(GONE);
        }
    }

    /**
     * hide the response button layout if the invite flag is not set or the user is the organizer
     */
    private void initMeetingResponseButtons(PackedString packedCalendar, int intResponse) {
        LogUtils.i(LOG_TAG, "initMeetingResponseButtons " + intResponse);
        // Bit 0x10 of the flags must be set for the buttons to appear; parsed attachments are
        // bound with flags 0, so only stored calendars can show them.
        if ((intResponse & 0x10) == 0) {
            responseView.setVisibility(GONE);
            return;
        }
        Address[] orgMail =
            Address.parse(packedCalendar.get("ORGMAIL"));
        if (orgMail != null
            && orgMail.length > 0
            && callback.getAccount().getEmailAddress()
            .equalsIgnoreCase(orgMail[0].getAddress())) {
            responseView.setVisibility(GONE);
            return;
        }
        responseView.setVisibility(VISIBLE);
    }

    private void initTime(PackedString packedCalendar) {
        // Both ends go through parseTimeMillis and formatTimeRange, so the shown range matches the
        // times CreateCalendarTask writes.
        String timeText = formatTime(packedCalendar);
        timeView.setText(timeText);
    }

    private void initTitle(PackedString packedCalendar) {
        String title = packedCalendar.get("TITLE");
        // An empty or missing TITLE shows the empty-subject placeholder instead of a blank line.
        if (TextUtils.isEmpty(title)) {
            subjectView.setText(R.string.conversation_subject_is_empty);
        } else {
            subjectView.setText(title);
        }
    }

    private boolean isAllDay(PackedString packedCalendar) {
        // Only the exact string "1" marks an all-day event; any other or missing value counts as
        // timed.
        return "1".equals(
            packedCalendar.get("ALLDAY"));
    }

    private boolean shouldShowCalendar(boolean calendarInfoSupported, Conversation conversation) {
        // calendarInfoSupported comes from the account protocol check in bind; for other accounts
        // the attachment path is always taken.
        if (!calendarInfoSupported) {
            return false;
        }
        // stored calendar info is used unless flag 0x80 is set
        if (!TextUtils.isEmpty(conversation.packedCalendar)) {
            // Stored calendar info is used only when it is non-empty and bit 0x80 of
            // conversation.flags is clear. Otherwise bind falls through to the attachment path.
            return ((conversation.flags & 0x80) == 0);
        }
        // No stored calendar string also sends bind to the attachment path.
        return false;
    }

    private void sendInviteResponse(int response) {
        LogUtils.i(LOG_TAG, "sendInviteResponseCommand " + response);
        // The code is written as the respond column of the message row; onClick maps accept,
        // tentative and decline to 1, 2 and 3. The card's buttons are not changed after sending.
        ContentValues values = new ContentValues(1);
        values.put("respond", response);
        inviteHandler.updateResponse(values);
    }

    /**
     * A found attachment is shared as it is. Otherwise the file for this conversation is reused if
     * it already exists, or written from packedCalendar in the background and shared when done; an
     * existing file is not rewritten even if the card's data changes later.
     */
    private void shareCalendar() {
        if (attachment != null) {
            shareAttachment(attachment);
        } else {
            Optional<File> icsFile = getCalendarFile(conversation);
            if (!icsFile.isPresent()) {
                LogUtils.w(LOG_TAG, "get no conversation file");
                return;
            }
            File file = icsFile.get();
            if (file.exists()) {
                shareFile(file);
            } else {
                CreateCalendarTask createCalendarTask =
                    new CreateCalendarTask(this, getContext(), file, packedCalendar,
                                           conversation.id);
                createCalendarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void showConfirmDialog() {
        // Stops repeated taps on the card body from stacking several consent dialogs.
        if (dialog != null && dialog.isShowing()) {
            LogUtils.i(LOG_TAG, "dialog is showing");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.check_meeting_title)
            .setMessage(R.string.check_meeting_content)
            .setPositiveButton(R.string.ok,
                               (dialog, which) -> {
                                   onConfirmPositive(dialog, which);
                               })
            .setNegativeButton(R.string.cancel,
                               (dialog, which) -> onCancelNegative(dialog, which));
        // Kept in the field so a second tap sees it showing and onDetachedFromWindow can dismiss
        // it.
        dialog = builder.create();
        dialog.show();
    }

    private void onConfirmPositive(DialogInterface dialog, int which) {
        Preferences preference = Preferences.getInstance(getContext());
        // Consent is stored in preferences, so later taps skip the dialog and open the event
        // directly.
        preference.setAllowAccessCalendar(true);
        viewEvent();
    }

    private static void onCancelNegative(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onMeetingBodyClick() {
        // Checks run in this order: device capability, stored consent (asking through the dialog
        // if missing), then calendar permission in viewEvent.
        if (!HnUtils.canViewEvent()) {
            LogUtils.w(LOG_TAG, "cannot view this event");
            return;
        }
        Preferences preference = Preferences.getInstance(getContext());
        if (preference.isAllowAccessCalendar()) {
            viewEvent();
        } else {
            showConfirmDialog();
        }
    }

    private void viewEvent() {
        LogUtils.i(LOG_TAG, "view event");
        String[] calendarPermissions = PermissionUtils.getCalendarPermissions();
        // When permissions are missing, the callback is asked to request them with request code
        // 208 and the conversation id, and this method returns without opening the event; with a
        // null callback the check is skipped and the viewer opens anyway.
        if (!PermissionUtils.hasPermissions(calendarPermissions, getContext())
            && callback != null) {
            callback.requestPermissions(calendarPermissions,
                                           208,
                                           conversation.id);
            return;
        }
        EventViewer.viewEvent(getContext(), conversation.id);
    }

    /**
     * Returns 0 for null, empty or unparsable input and only logs parse errors, so callers get the
     * epoch rather than an exception; package-private so CreateCalendarTask can use it.
     */
    final long parseTimeMillis(String timeStr) {
        long time = 0;
        if (!TextUtils.isEmpty(timeStr)) {
            try {
                time = Utility.parseEmailDateTimeToMillis(timeStr);
            } catch (ParseException e) {
                LogUtils.e(LOG_TAG, "time parse error");
            }
        }
        return time;
    }

    private void bindCalendar(PackedString packedCalendar, boolean fromDb, int flags) {
        // The field is set before the empty check, so a later share or rebind sees exactly what
        // was last bound, empty or not.
        this.packedCalendar = packedCalendar;
        // When packedCalendar.isEmpty() returns true, the whole card is hidden and no child is filled.
        if (packedCalendar.isEmpty()) {
            LogUtils.w(LOG_TAG, "calendar is empty");
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // Each init method sets both the content and the visibility of its row, so a recycled card
        // does not keep rows from its previous calendar.
        initTitle(packedCalendar);
        initTime(packedCalendar);
        initLocation(packedCalendar);
        initMeetingContacts(packedCalendar, fromDb);
        initMeetingResponseButtons(packedCalendar, flags);
        // let the item view refresh once the card content is set
        post(new Runnable() {
            @Override
            public void run() {
                itemView.requestLayout();
            }
        });
    }

    final void onCalendarParsed(String packedCalendarStr, Conversation conversation) {
        // The parsed string is stored on the conversation the task captured, so that object keeps
        // it even when the card now shows something else.
        if (conversation != null) {
            conversation.packedCalendar = packedCalendarStr;
            // Binds only if the card still shows a conversation with the same id; a stale result
            // leaves the visible card untouched.
            if (this.conversation != null && this.conversation.id == conversation.id) {
                this.conversation.packedCalendar = packedCalendarStr;
                PackedString packedCalendar = new PackedString(packedCalendarStr);
                bindCalendar(packedCalendar, false, 0);
            }
        }
    }

    public void bind(ChatCallback callback, Conversation conversation,
        List<Attachment> attachments, ChatItemView itemView) {
        // A null conversation or callback hides the card and leaves earlier fields in place.
        if (conversation == null || callback == null) {
            LogUtils.w(LOG_TAG, "callback or conversation is null");
            setVisibility(GONE);
            return;
        }

        // A first bind counts as a change, so cached attachment and calendar data always start
        // empty for a new conversation.
        boolean conversationChanged = this.conversation == null ||
            this.conversation.id != conversation.id;

        // clean conversation data if conversation has change
        if (conversationChanged) {
            attachment = null;
            packedCalendar = null;
        }

        if (itemView != null) {
            this.itemView = itemView;
        }
        this.conversation = conversation;
        this.callback = callback;
        // Stored data is passed with fromDb true and the conversation flags, so only this path can
        // use toAddresses and bit 0x10.
        if (shouldShowCalendar(HnUtils.isEasProtocol(callback.getAccount().protocol), conversation)) {
            // A stored calendar takes attendees from conversation.toAddresses and response flags from
            // conversation.flags, not from the packed string.
            packedCalendar = new PackedString(conversation.packedCalendar);
            bindCalendar(packedCalendar, true, conversation.flags);
        } else {
            // When conversation.hasAttachments is false and the stored info is not used, the card is hidden and
            // attachments are not examined.
            if (!conversation.hasAttachments) {
                setVisibility(GONE);
                return;
            }
            // Runs before the cached data is checked, so the attachment reflects the current list
            // even when cached data is reused.
            findCalendarAttachment(attachments);
            // Unchanged conversations reuse the last bound data, e.g. rebinding 42 after its parse
            // finished shows it again without parsing. Otherwise the stored string is read, and
            // only a VERSION of exactly "1" is bound directly; anything else starts or keeps a
            // parse and returns without binding.
            PackedString calendar = packedCalendar;
            if (calendar == null || conversationChanged) {
                calendar = new PackedString(conversation.packedCalendar);
                if (!"1".equals(
                    calendar.get("VERSION"))) {
                    parseCalendarAttachment(conversation);
                    return;
                }
            }
            bindCalendar(calendar, false, 0);
        }
    }

    private void findCalendarAttachment(List<Attachment> attachments) {
        // An empty or null list clears any attachment left from an earlier bind.
        if (attachments == null || attachments.isEmpty()) {
            attachment = null;
            return;
        }
        // calendarAttachment will be null if there are more than one calendar attachments
        Attachment calendarAttachment = null;
        for (Attachment attachment : attachments) {
            // Only the content type is checked, so a calendar file with another type is not picked
            // up.
            if (MimeType.isCalendarMimeType(attachment.getContentType())) {
                if (calendarAttachment == null) {
                    calendarAttachment = attachment;
                } else {
                    calendarAttachment = null;
                    break;
                }
            }
        }
        // Null here makes parseCalendarAttachment hide the card and makes shareCalendar fall back
        // to writing its own file.
        this.attachment = calendarAttachment;
    }

    @Override
    public void onClick(View v) {
        LogUtils.i(LOG_TAG, "onClick " + v);
        // Response buttons break out to sendInviteResponse; body and share taps return early, and
        // other ids do nothing.
        int id = v.getId();
        int status;
        switch (id) {
            case R.id.accept:
                status = 1;
                break;
            case R.id.tentative:
                status = 2;
                break;
            case R.id.decline:
                status = 3;
                break;
            case R.id.meeting_body:
                onMeetingBodyClick();
                return;
            case R.id.meeting_share:
                shareCalendar();
                return;
            default:
                return;
        }

        sendInviteResponse(status);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing on detach keeps the dialog from outliving the window it was shown in, and
        // clearing the field lets the next tap build a fresh one.
        if (dialog != null) {
            if (dialog.isShowing()) {
                LogUtils.i(LOG_TAG, "dialog dismiss");
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        // Child views and click listeners are wired once after inflation; the card itself listens
        // for all five controls and dispatches by view id in onClick.
        super.onFinishInflate();
        subjectView = findViewById(R.id.meeting_subject);
        timeView = findViewById(R.id.meeting_time);
        locationView = findViewById(R.id.meeting_location);
        locationItem = findViewById(R.id.meeting_location_item);
        responseView = findViewById(R.id.meeting_response);
        contactsItem = findViewById(R.id.meeting_contacts_item);
        contactsView = findViewById(R.id.meeting_contacts);
        contactsCountView = findViewById(R.id.contacts_count);

        findViewById(R.id.meeting_body).setOnClickListener(this);
        findViewById(R.id.meeting_share).setOnClickListener(this);
        findViewById(R.id.accept).setOnClickListener(this);
        findViewById(R.id.tentative).setOnClickListener(this);
        findViewById(R.id.decline).setOnClickListener(this);
    }
}
