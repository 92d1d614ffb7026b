package com.android.exchange.utility;

import android.content.ContentValues;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

import com.android.emailcommon.service.AccountServiceProxy;

import java.util.TimeZone;

/**
 * Helpers for the calendars that Exchange accounts keep in the calendar provider.
 */
public class CalendarUtilities {
    private static final String ACCOUNT_TYPE = "com.android.email.exchange";

    /** The URI as seen by a sync adapter of the given account. */
    public static Uri appendAccount(Uri uri, String accountName, String accountType) {
        return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, accountType).build();
    }

    /**
     * The values of a new calendar of the account for a server calendar folder; empty when the
     * account's configuration is not available.
     */
    public static ContentValues createCalendarValues(Bundle accountConfig, String email,
            String displayName, String syncId) {
        final ContentValues cv = new ContentValues();
        if (accountConfig == null) {
            return cv;
        }
        cv.put(Calendars.ACCOUNT_NAME, email);
        cv.put(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        cv.put(Calendars._SYNC_ID, syncId);
        cv.put(Calendars.NAME, displayName);
        cv.put(Calendars.CALENDAR_DISPLAY_NAME, displayName);
        cv.put(Calendars.OWNER_ACCOUNT, email);
        cv.put(Calendars.SYNC_EVENTS, 1);
        cv.put(Calendars.VISIBLE, 1);
        cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        cv.put(Calendars.CALENDAR_COLOR, accountConfig.getInt(AccountServiceProxy.CONFIG_ACCOUNT_COLOR,
                Color.rgb(0x33, 0x99, 0xCC)));
        cv.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        return cv;
    }
}
