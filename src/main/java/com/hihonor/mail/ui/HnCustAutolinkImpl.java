/*
 * Handles taps on links in the conversation web view for three kinds of URL, each behind its own
 * feature flag. A mailto link opens a contact dialog, a geo link offers opening a map or saving
 * the address to contacts, and a content link is read as a date and offers a calendar event or a
 * clipboard copy. The flags are computed once, at class load. setSubject stores the title later
 * put on a calendar event, and mAlertDialog holds the date dialog so cancelAlertDialog can dismiss
 * it. Any other URL returns false so the caller handles it.
 */
package com.hihonor.mail.ui;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.email.HnCustUtilityImpl;
import com.android.mail.ui.AbstractConversationWebViewClient;
import com.android.mail.utils.LogUtils;
import com.hihonor.android.tmr.util.TMRManagerProxy;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.CommonHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

public class HnCustAutolinkImpl extends HnCustAutolink {

    private static final String TAG = "HnCustAutolinkImpl";

    private String mSubject;
    /**
     * Only the date dialog is kept here; the address dialog is not, so cancelAlertDialog cannot
     * dismiss that one.
     */
    private AlertDialog mAlertDialog = null;

    /**
     * Read once when the class loads, from the value HnUtility.invokeSystemProperties returns;
     * this flag accepts "true" in any case, while the date flag below needs it exactly in lower
     * case.
     */
    private static final boolean IS_SUPPORT_EMAILADDR = "true".equalsIgnoreCase((String) HnUtility
            .invokeSystemProperties("msc.config.email_hyperlink", "false", "get"));
    private static final boolean IS_SUPPORT_DATE_LINKIFY = "true"
            .equals((String) HnUtility
                    .invokeSystemProperties("ro.config.email_date_linkify", "false", "get"));

    /**
     * Account placed on the insert-or-edit contact intent in saveToContacts.
     */
    private static final String PHONE_ACCOUNT_NAME = "Phone";
    private static final String PHONE_ACCOUNT_TYPE = "com.android.hihonor.phone";
    private static final String PHYSICAL_ADDRESS_SCHEME = "geo";

    /**
     * Handles 'mailto', 'geo' and date links when the matching feature is enabled.
     */
    @Override
    public boolean shouldOverrideUrlLoading(AbstractConversationWebViewClient client,
            WebView view, String url, Activity activity) {
        if (IS_SUPPORT_EMAILADDR && !TextUtils.isEmpty(url) && url.startsWith("mailto")) {
            Uri parsed = Uri.parse(url);
            String phoneNumber = parsed.getSchemeSpecificPart();
            CommonHelper.showContactDialog(activity,
                    (ViewGroup) activity.findViewById(android.R.id.content).getRootView(),
                    phoneNumber, phoneNumber, null, true);
            return true;
        } else if (HnCustUtilityImpl.IS_SUPPORT_PHYSICAL_ADDRESS && !TextUtils.isEmpty(url) && url.startsWith(PHYSICAL_ADDRESS_SCHEME)) {
            openOrSaveAddress(client, view, url, activity);
            return true;
        } else if (IS_SUPPORT_DATE_LINKIFY && !TextUtils.isEmpty(url) && url.startsWith("content")) {
            // A content URL is treated as a date; its last path segment becomes the text shown and
            // used.
            createEventOrCopyDate(activity, url);
            return true;
        }
        return false;
    }

    final void copyToClipBoard(Activity activity, String text) {
        // Does nothing on a null activity or empty text; the clip label is the fixed word "text".
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    final void createCalendarEvent(Activity activity, String url) {
        if (activity == null) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        // Targets the calendar package's event editor by explicit class; if that activity cannot
        // be started, the exception is caught below and only logged.
        intent.setClassName(HnUtils.getCalendarPackage(), "com.android.calendar.EditEventActivity");
        // mSubject is read at tap time, so setSubject must be called before the user picks the
        // calendar option.
        if (!TextUtils.isEmpty(mSubject)) {
            intent.putExtra(Events.TITLE, mSubject);
        }
        long dateTimes;
        String timeString = getTimeStringfromUrl(url);
        String exceptionConvertDate = "Exception while parsing date";

        try {
            // The begin time comes from getTimes, which parses the decoded link text relative to
            // the current time.
            dateTimes = getTimes(timeString);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateTimes);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.d(TAG, "Exception while launching activity");
        } catch (NumberFormatException e) {
            LogUtils.d(TAG, exceptionConvertDate);
        }
    }

    private void createEventOrCopyDate(final Activity activity, String url) {
        if (activity == null) {
            return;
        }

        final String createEvent = activity.getResources().getString(R.string.create_calendar_event);
        final String copyToClipBoard = activity.getResources().getString(R.string.copy_to_clipboard);
        // The calendar option is offered only when HnUtils.isPackageEnabled reports the calendar
        // package enabled.
        boolean calendarEnabled = HnUtils.isPackageEnabled("com.hihonor.calendar");
        String[] listItems =
                calendarEnabled ?
                        new String[] {createEvent, copyToClipBoard}
                        : new String[] {copyToClipBoard};
        // Maps dialog positions to actions, with 0 for creating an event and 1 for copying.
        // Example: with the calendar disabled, position 0 maps to id 1, so the single item copies.
        final int[] listItemIds =
                calendarEnabled ? new int[] {0, 1}
                        : new int[] {1};
        final String timeStingfromUrl = getTimeStringfromUrl(url);
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(timeStingfromUrl);

        b.setItems(listItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Guards against a position outside the mapping array before it is indexed.
                if (item >= listItemIds.length) {
                    return;
                }

                switch (listItemIds[item]) {

                    case 0:
                        createCalendarEvent(activity, url);
                        break;

                    case 1:
                        copyToClipBoard(activity, timeStingfromUrl);
                        break;

                    default:
                        LogUtils.infoIfEnabled(TAG, "No option selected");
                        break;

                }
            }
        });
        // Kept in the field so cancelAlertDialog can dismiss it later; showing a new dialog
        // replaces the reference.
        mAlertDialog = b.create();
        mAlertDialog.show();
    }

    private String getTimeStringfromUrl(String oldUrl) {
        String timeStingfromUrl = oldUrl.replaceFirst(".*/([^/?]+).*", "$1");
        // Backslashes become slashes before percent-decoding, so "a\b" turns into "a/b".
        if (!TextUtils.isEmpty(timeStingfromUrl) && timeStingfromUrl.contains("\\")) {
            timeStingfromUrl = timeStingfromUrl.replace("\\", "/");
        }
        try {
            // URLDecoder also turns "+" into a space; "abc%20d" decodes to "abc d".
            timeStingfromUrl = URLDecoder.decode(timeStingfromUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.d(TAG, "Exception while UTF-8 decoding");
        }
        return timeStingfromUrl;
    }

    private long getTimes(String timeStingfromUrl) {
        Date[] converedDate = null;
        try {
            // The current time serves as the reference for relative dates.
            converedDate = TMRManagerProxy.convertDate(timeStingfromUrl, System.currentTimeMillis());
        } catch (NoSuchMethodError e) {
            LogUtils.d(TAG, "lib error >>> NoSuchMethodError");
        } catch (Exception e) {
            LogUtils.d(TAG, "Convert Date error.");
        }

        // With no date recognised this returns -1; otherwise it returns the first date's
        // milliseconds.
        if (converedDate == null || converedDate.length == 0) {
            return -1;
        }
        return converedDate[0].getTime();
    }

    private void openOrSaveAddress(AbstractConversationWebViewClient client, WebView view, final String url,
            final Activity activity) {
        final String open = (activity.getResources().getString(R.string.open_address));
        final String save = (activity.getResources().getString(R.string.save_address));
        final String chooseText = activity.getResources().getString(R.string.action_choose);
        final String cancelText = activity.getResources().getString(R.string.cancel);
        // Position 0 opens the map and position 1 saves to contacts, matching the switch below.
        final String[] listItems = new String[] {open, save};

        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(chooseText);
        b.setItems(listItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        openMapApplication(url, activity);
                        break;
                    case 1:
                        saveToContacts(url, activity);
                        break;
                    default:
                        LogUtils.infoIfEnabled(TAG, "No option selected");
                        break;
                }
            }
        });

        // A null listener means the button just dismisses the dialog.
        b.setNegativeButton(cancelText, null);

        AlertDialog alertDialog = b.create();
        alertDialog.show();
    }

    final void saveToContacts(String url, final Activity activity) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri parsed = Uri.parse(url);
        if (parsed == null) {
            return;
        }

        String address = parsed.getQuery();
        if (TextUtils.isEmpty(address)) {
            return;
        }

        // Takes everything after the first "q=" in the decoded query. Example: the query
        // "z=1&q=Main St" gives "Main St"; a bare "q=" of length 2 fails the next check and
        // returns.
        int flag = address.indexOf("q=");
        if (flag < 0) {
            return;
        }

        int length = address.length();
        if (length <= flag + 2) {
            return;
        }
        String postal = address.substring(flag + 2);

        // The contact goes under the fixed Phone account, with the address typed as an other
        // postal address.
        final Account phoneAccount = new Account(PHONE_ACCOUNT_NAME, PHONE_ACCOUNT_TYPE);
        final Intent newContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        newContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        newContactIntent.putExtra(ContactsContract.Intents.Insert.EXTRA_ACCOUNT, phoneAccount);
        newContactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, postal);
        newContactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);

        newContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(newContactIntent);
        } catch (ActivityNotFoundException e) {
            LogUtils.d(TAG, "ActivityNotFoundException while launching activity");
        }
    }

    /** Cancel dialog show */
    public void cancelAlertDialog() {
        // Dismisses only when the stored date dialog is still showing.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * open map
     */
    public void openMapApplication(String url, final Activity activity) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri parsed = Uri.parse(url);
        if (parsed == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                parsed);

        // Prefer a handler from this app if one is available
        PackageManager pm = null;
        try {
            // getPackageManager can throw UnsupportedOperationException on some Context
            // implementations; pm then stays null and the intent stays implicit.
            pm = activity.getPackageManager();
        } catch (UnsupportedOperationException e) {
            LogUtils.d(TAG, "Exception while getting package manager");
        }

        if (pm != null) {
            List<ResolveInfo> list = pm.queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY);
            final String ourPackage = activity.getPackageName();
            for (ResolveInfo info : list) {
                final ActivityInfo activityInfo = info.activityInfo;
                // Stops at the first match and pins it by package and class name; with no match
                // the intent stays implicit and the system chooses the handler.
                if (ourPackage.equals(activityInfo.packageName)) {
                    intent.setClassName(activityInfo.packageName, activityInfo.name);
                    break;
                }
            }
        }

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.d(TAG, "Exception while launching activity");
        }
    }

    /** Bind email subject */
    public void setSubject(String subject) {
        // Stored for the next calendar event created from a date link.
        mSubject = subject;
    }
}
