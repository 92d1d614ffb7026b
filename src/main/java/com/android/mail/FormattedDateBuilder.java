package com.android.mail;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.Locale;

/**
 * Helper class to format dates for the active locale.
 */
public class FormattedDateBuilder {

    private Context context;

    /**
     * Creates a builder.
     * 
     * @param context
     *            the context used to query locale, etc.
     */
    public FormattedDateBuilder(Context context) {
        this.context = context;
    }

    /**
     * Adds FORMAT_ABBREV_ALL for every language except Portuguese, whose dates are shown
     * unabbreviated.
     */
    private int applyLocaleFlag(int flags) {
        if (!Locale.getDefault().getLanguage().equals(new Locale("pt").getLanguage())) {
            return flags | DateUtils.FORMAT_ABBREV_ALL;
        }
        return flags;
    }

    /**
     * Localizes the day period of a formatted time string.
     * 
     * @param date
     *            formatted time
     * @return CharSequence
     */
    private CharSequence localizeTime(CharSequence date) {
        return HnUtils.localizeDayPeriod(context, date.toString(), R.string.time_drawn,
                R.string.time_night);
    }

    /**
     * Each instant is converted with its own gmtoff, so a daylight-saving change between then and
     * now does not shift the day count.
     */
    private static boolean isYesterday(long date) {
        final Time time = new Time();
        time.set(date);
        int thenJulianDay = Time.getJulianDay(date, time.gmtoff);

        long now = System.currentTimeMillis();
        time.set(now);
        // Yesterday means exactly one Julian day before today in local time. For example, if now
        // is day 2460001, only dates on day 2460000 qualify.
        return thenJulianDay == Time.getJulianDay(now, time.gmtoff) - 1;
    }

    /**
     * Formats the specified date with its weekday.
     */
    public CharSequence formatDateShort(long date) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        flags = applyLocaleFlag(flags);
        return HnUtils.formatDateTime(context, date, flags);
    }

    /**
     * Formats the specified date with its weekday and year.
     */
    public CharSequence formatDateMedium(long date) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY;
        flags = applyLocaleFlag(flags);
        return HnUtils.formatDateTime(context, date, flags);
    }

    /**
     * Formats the specified date with its weekday, year and time.
     */
    public CharSequence formatDateLong(long date) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_TIME;
        flags = applyLocaleFlag(flags);
        return HnUtils.formatDateTime(context, date, flags);
    }

    /**
     * Gives the received date as "today + time", "yesterday + time", or the full date with its
     * time part localized.
     */
    public CharSequence formatReceivedDate(long date) {
        Resources resources = context.getResources();
        // The full date includes the time via FORMAT_SHOW_TIME. The replace below depends on that
        // time text appearing verbatim inside it.
        String fullDate = formatDateLong(date).toString();
        String shortDate = formatDateCompact(date).toString();
        // Only the time-of-day period (morning, night) is localized here, not the date.
        String localizedTime = localizeTime(shortDate).toString();
        // If message is received today, only show time
        if (DateUtils.isToday(date)) {
            return resources.getString(R.string.date_message_received_today, localizedTime);
        }
        if (isYesterday(date)) {
            return resources.getString(R.string.date_message_received_yesterday, localizedTime);
        }
        // The full date is rebuilt only when localizing changed the time text; otherwise it is
        // returned as is.
        return !shortDate.equals(localizedTime) ? fullDate
                .replace(shortDate, localizedTime) : fullDate;
    }

    /**
     * Formats the time of the specified date.
     */
    public CharSequence formatDateCompact(long date) {
        // Shows the time only, with no locale abbreviation flag applied.
        return HnUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Returns the time of day that the given timestamp occurs on.
     */
    public CharSequence formatTimeOfDay(long timeMillis) {
        return Utils.formatTimeShort(context, timeMillis, R.string.time_drawn,
                R.string.time_night);
    }

    /**
     * Formats the specified date with its weekday and time.
     */
    public CharSequence formatDateNumeric(long date) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
        flags = applyLocaleFlag(flags);
        return HnUtils.formatDateTime(context, date, flags);
    }
}
