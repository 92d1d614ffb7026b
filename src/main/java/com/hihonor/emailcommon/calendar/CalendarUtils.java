package com.hihonor.emailcommon.calendar;

import com.android.baseutils.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Optional;
import java.util.TimeZone;

/**
 * calendar local tool class
 */
public class CalendarUtils {
    /**
     * min two char number like 01-09
     */
    private static final int MIN_TWO_CHAR_NUM = 10;

    /**
     * invalid result
     */
    private static final int INVALID_1 = -1;

    /**
     * log tag
     */
    private static final String TAG = "CalendarUtils";

    /**
     * The offset added to the end of the one-year transition search interval
     */
    private static final long YEAR_IN_MILLIS_OFFSET = 21600000;
    /**
     * The number of months in a year.
     */
    public static final int MONTHS_IN_YEAR = 12;
    /**
     * The number of hours in a day.
     */
    public static final int HOURS_IN_DAY = 24;
    /**
     * The number of minutes in an hour.
     */
    public static final int MINUTES_IN_HOUR = 60;
    /**
     * The number of seconds in a minute.
     */
    public static final int SECONDS_IN_MINUTE = 60;
    /**
     * The number of days in a year.
     */
    public static final int DAYS_IN_YEAR = 365;

    private static final TimeZone GMT_TIMEZONE = TimeZone.getTimeZone("GMT");

    /**
     * This is read once at class load, so DST searches keep using this year for as long as the
     * process lives.
     */
    private static final int CURRENT_YEAR = new GregorianCalendar().get(GregorianCalendar.YEAR);

    /**
     * Entries 0 to 12 let formatTwo pad month numbers. Other values come out unpadded.
     */
    private static final String[] TWO_CHAT_MONTH_NUMBERS = {
            "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    private static final String[] DAY_TOKENS = {
            "SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    private CalendarUtils() {}

    /**
     * Utility class used to construct RFC 2445 RRULEs
     */
    public static class RRule {
        public static final int RRULE_DAY_WEEK = 1;
        public static final int RRULE_DATE = 2;

        private int type;
        private int month, dayOfWeek, week, date;

        /**
         * RRules are only built through inferRRuleFromCalendars, where month is already 1-based
         * and week may be -1 for the last week of the month.
         */
        private RRule(final int month, final int dayOfWeek, final int week) {
            this.type = RRULE_DAY_WEEK;
            this.month = month;
            this.dayOfWeek = dayOfWeek;
            this.week = week;
        }

        private RRule(final int month, final int date) {
            this.type = RRULE_DATE;
            this.month = month;
            this.date = date;
        }

        @Override
        public String toString() {
            if (this.type == RRULE_DAY_WEEK) {
                StringBuilder sb = new StringBuilder();
                sb.append("FREQ=YEARLY;BYMONTH=").append(this.month);
                // dayOfWeek uses Calendar numbering, where 1 is Sunday, so index 0 is "SU". For
                // example, month 3, day 1 and week -1 give FREQ=YEARLY;BYMONTH=3;BYDAY=-1SU.
                sb.append(";BYDAY=").append(this.week).append(DAY_TOKENS[this.dayOfWeek - 1]);
                return sb.toString();
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("FREQ=YEARLY;BYMONTH=").append(this.month);
                sb.append(";BYMONTHDAY=").append(this.date);
                return sb.toString();
            }
        }

        public int getType() {
            return this.type;
        }

        public int getDayOfWeek() {
            return this.dayOfWeek;
        }

        public int getWeek() {
            return this.week;
        }

        public int getDate() {
            return this.date;
        }

        public int getMonth() {
            return this.month;
        }
    }

    /**
     * Takes an input time in millis and returns are String as defined by
     * the EAS protocol. The format is yyyyMMddTHHmmssZ where the T and Z
     * are string literals and the rest are biased on the occurance of year,
     * month, day, hour, minute, second, respectively.
     *
     * @param millis The date/time in milliseconds since the epoch (GMT)
     * @return An string representation of the input value as defined by
     * the EAS protocol.
     */
    public static String millisToEasDateTime(final long millis) {
        // For example, 0 gives 19700101T000000Z.
        return millisToEasDateTime(millis, GMT_TIMEZONE, true);
    }

    /**
     * Takes an input time in millis and returns are String as defined by
     * the EAS protocol. The format is yyyyMMddTHHmmssZ where the T and Z
     * are string literals and the rest are biased on the occurance of year,
     * month, day, hour, minute, second, respectively.
     *
     * @param millis The date/time in milliseconds since the epoch (GMT)
     *
     * @return An string representation of the input value as defined by
     * the EAS protocol.
     */
    public static String millisToEasDateTime(final long millis, TimeZone timeZone,
            final boolean withTime) {
        // A null zone is treated as GMT.
        timeZone = (timeZone == null) ? GMT_TIMEZONE : timeZone;

        final StringBuilder dateTimeString = new StringBuilder();

        final GregorianCalendar cal = new GregorianCalendar(timeZone);
        cal.setTimeInMillis(millis);

        dateTimeString.append(cal.get(Calendar.YEAR));
        dateTimeString.append(formatTwo(cal.get(Calendar.MONTH) + 1));
        dateTimeString.append(formatTwo(cal.get(Calendar.DAY_OF_MONTH)));

        if (withTime) {
            dateTimeString.append('T');
            dateTimeString.append(formatTwo(cal.get(Calendar.HOUR_OF_DAY)));
            dateTimeString.append(formatTwo(cal.get(Calendar.MINUTE)));
            dateTimeString.append(formatTwo(cal.get(Calendar.SECOND)));

            // Only a zone whose ID matches GMT, ignoring case, gets the Z suffix. Every other ID
            // gets none, even at zero offset.
            if (GMT_TIMEZONE.getID().equalsIgnoreCase(timeZone.getID())) {
                dateTimeString.append('Z');
            }
        }
        return dateTimeString.toString();
    }

    /**
     * Takes as input a date and returns a String which is formatted to a minimum of
     * two characters. For example, "1" becomes "01".
     *
     * @param n The number to convert to a string
     *
     * @return The zero padded String representation of the input number.
     */
    public static String formatTwo(final int n) {
        // Negative values and values above 12 skip the table. For example, 30 gives "30", 5 gives
        // "05" and -1 gives "-1".
        if ((n > MONTHS_IN_YEAR) || (n < 0)) {
            return Integer.toString(n);
        }
        return TWO_CHAT_MONTH_NUMBERS[n];
    }

    /**
     * Encode a single vCal VTIMEZONE describing the provided TimeZone
     * @param tz time zone to describe
     * @param writer SimpleIcsWriter to write the VTIMEZONE to
     */
    public static void writeTimeZone(final TimeZone tz, final SimpleIcsWriter writer) {
        if (tz == null || writer == null) {
            LogUtils.w(TAG, "tz or write is null");
            return;
        }
        // Need VTIMEZONE to write
        writer.writeBeginTag("VTIMEZONE");

        // Standard iCal boiler plate
        writer.writeTag("TZID", tz.getID());
        writer.writeTag("X-LIC-LOCATION", tz.getDisplayName());
        final long offsetInMillis = tz.getRawOffset();
        // Integer division truncates toward zero. For example, -18000000 ms becomes -300 minutes.
        final long offsetInMinutes = offsetInMillis / (SECONDS_IN_MINUTE * 1000);
        final String offsetString = utcOffsetString(offsetInMinutes);

        // Write out usual offset from UTC
        if (!tz.useDaylightTime()) {
            // writeNoDst also closes VTIMEZONE, so each caller must return at once to avoid a
            // second end tag.
            writeNoDst(writer, offsetString);
            return;
        } else {
            // Write out DST info
            GregorianCalendar[] startCal = new GregorianCalendar[3];
            GregorianCalendar[] endCal = new GregorianCalendar[3];
            if (!getDstCalendars(tz, startCal, endCal)) {
                writeNoDst(writer, offsetString);
                return;
            }

            // An empty Optional becomes null. If either side is null, both sides are written as
            // RDATEs instead of RRULEs.
            final Optional<RRule> dstStartOpt = inferRRuleFromCalendars(startCal);
            final Optional<RRule> dstEndOpt = inferRRuleFromCalendars(endCal);
            RRule dstStart = null;
            RRule dstEnd = null;
            if (dstStartOpt.isPresent()) {
                dstStart = dstStartOpt.get();
            }
            if (dstEndOpt.isPresent()) {
                dstEnd = dstEndOpt.get();
            }
            final long dstSavings = tz.getDSTSavings();
            final long dstSavingsInMinutes = dstSavings / (SECONDS_IN_MINUTE * 1000);
            // For example, -300 plus 60 gives -240, which is written as "-0400".
            final long dstOffsetInMinutes = offsetInMinutes + dstSavingsInMinutes;
            final String dstOffsetString = utcOffsetString(dstOffsetInMinutes);

            // Write out DAYLIGHT boiler plate
            writer.writeBeginTag("DAYLIGHT");
            writer.writeTag("TZOFFSETFROM", offsetString);
            writer.writeTag("TZOFFSETTO", dstOffsetString);
            writer.writeTag("DTSTART",
                    transitionMillisToCalendarTime(startCal[0].getTimeInMillis(), tz));

            // Write out additional RRULES if this timezone is inferred,
            // otherwise write out manual RDATEs
            writeRules(tz, writer, dstStart, startCal,
                    (dstStart != null && dstEnd != null));
            // Write out DAYLIGHT boiler plate closing tag
            writer.writeEndTag("DAYLIGHT");

            // Write out STANDARD boiler plate
            writer.writeBeginTag("STANDARD");
            writer.writeTag("TZOFFSETFROM", dstOffsetString);
            writer.writeTag("TZOFFSETTO", offsetString);
            writer.writeTag("DTSTART",
                    transitionMillisToCalendarTime(endCal[0].getTimeInMillis(), tz));

            // Write out additional RRULES if this timezone is inferred
            // otherwise write out manual RDATEs
            writeRules(tz, writer, dstEnd, endCal,
                    (dstStart != null && dstEnd != null));
            writer.writeEndTag("STANDARD");
        }
        // Close out VTIMEZONE
        writer.writeEndTag("VTIMEZONE");
    }

    /**
     * @param tz - TimeZone being converted
     * @param writer - SimpleIcsWriter to send the VTIMEZONE stream to
     * @param rrule - rule written when hasTransition is set
     * @param cal - transition dates, written as RDATEs when hasTransition is not set
     * @param hasTransition - T iff both transitions are representable as RRULEs
     */
    private static void writeRules(final TimeZone tz, final SimpleIcsWriter writer,
            final RRule rrule, final GregorianCalendar[] cal, final boolean hasTransition) {
        // A transition is defined iff both daylight and non-daylight transition dates are
        // representable as exceptions of an RRULE
        if (hasTransition) {
            // hasTransition is only true when both rules are non-null, so rrule is non-null here.
            writer.writeTag("RRULE", rrule.toString());
        } else {
            // The loop starts at 1 because index 0 was already written as DTSTART.
            for (int i = 1; i < cal.length; i++) {
                writer.writeTag("RDATE",
                        transitionMillisToCalendarTime(cal[i].getTimeInMillis(), tz));
            }
        }
    }

    /**
     * Takes the offset to UTC in minutes as a parameter and returns a string
     * representation of the form +hhmm or -hhmm.
     *
     * @param offsetMinutes The the number of minutes ahead of behind UTC
     *
     * @return A string representation of the offset
     */
    private static String utcOffsetString(long offsetMinutes) {
        // Account for negative zone hours
        final StringBuilder timeBuilder = new StringBuilder();

        // For example, 330 gives "+0530" and -570 gives "-0930". The minutes are taken as an
        // absolute value after the sign is written.
        long hours = offsetMinutes / MINUTES_IN_HOUR;
        if (hours < 0) {
            timeBuilder.append('-');
            hours = 0 - hours;
        
        } else {
            timeBuilder.append('+');
        }
        final long minutes = Math.abs(offsetMinutes % MINUTES_IN_HOUR);

        if (hours < MIN_TWO_CHAR_NUM) {
            timeBuilder.append('0');
        }
        timeBuilder.append(hours);

        if (minutes < MIN_TWO_CHAR_NUM) {
            timeBuilder.append('0');
        }
        timeBuilder.append(minutes);
        return timeBuilder.toString();
    }

    /**
     * @param writer - SimpleIcsWriter to send the VTIMEZONE stream to
     * @param zoneOffset - String representation of the various timezone offsets
     */
    private static void writeNoDst(final SimpleIcsWriter writer, final String zoneOffset) {
        writer.writeBeginTag("STANDARD");
        writer.writeTag("TZOFFSETFROM", zoneOffset);
        writer.writeTag("TZOFFSETTO", zoneOffset);
        // The rule starts at the epoch: 19700101T000000Z.
        writer.writeTag("DTSTART", CalendarUtils.millisToEasDateTime(0));
        writer.writeEndTag("STANDARD");
        writer.writeEndTag("VTIMEZONE");
    }

    /**
     * Determines whether or not the timezone has DST and the date/time the DST
     * starts and ends
     *
     * @param tz The timezone to evaluate
     * @param startCal Output parameter for start dates
     * @param endCal Output parameter for end dates.
     *
     * @return T iff tz uses dst, start and end are assigned values.
     */
    public static boolean getDstCalendars(final TimeZone tz, 
            final GregorianCalendar[] startCal,
            final GregorianCalendar[] endCal) {
        if (tz == null || startCal == null || endCal == null) { 
            LogUtils.w(TAG, "can not get DST calendars");
            return false;
        }
        // Both arrays are filled index for index, so their lengths must match.
        if (startCal.length != endCal.length) {
            return false;
        }
        for (int i = 0; i < startCal.length; i++) {
            final GregorianCalendar jan1 = new GregorianCalendar(tz);
            // set() leaves the millisecond field at the value from construction, so the base keeps
            // a sub-second remainder of the current time.
            jan1.set(CURRENT_YEAR + i, GregorianCalendar.JANUARY, 1, 0, 0, 0);
            // The search window is 365 days of 86,400,000 ms each, plus 21,600,000 ms (6 hours),
            // measured from local January 1 of each year.
            final long yearBaseInMillis = jan1.getTimeInMillis();
            
            // End of the search interval: one year after the base plus an offset
            final long yearAfterInMillis = 
                (yearBaseInMillis + (DAYS_IN_YEAR * (long) HOURS_IN_DAY * MINUTES_IN_HOUR * 
                    SECONDS_IN_MINUTE * 1000L)) + YEAR_IN_MILLIS_OFFSET;
            
            // Determine if DST is in effect at the start of the year
            final boolean isEarlyDstTime = tz.inDaylightTime(new Date(yearBaseInMillis));
            
            // First transition of the year
            final Optional<GregorianCalendar> firstTransitionOpt = 
                    findTransitionDate(tz, 
                        yearBaseInMillis, yearAfterInMillis, isEarlyDstTime);
            if (!firstTransitionOpt.isPresent()) {
                return false;
            }
            final GregorianCalendar firstTransition = firstTransitionOpt.get();
            // When DST is already on at January 1, the first change found is the end of DST.
            // Otherwise it is the start.
            if (isEarlyDstTime) {
                endCal[i] = firstTransition;
            } else {
                startCal[i] = firstTransition;
            }
            
            // Second transition of the year
            final Optional<GregorianCalendar> secondTransitionOpt = 
                    findTransitionDate(tz,
                        yearBaseInMillis, yearAfterInMillis, !isEarlyDstTime);
            // Any year without both changes makes the whole call fail. The arrays may then be left
            // partly filled.
            if (!secondTransitionOpt.isPresent()) {
                return false;
            }
            final GregorianCalendar secondTransition = secondTransitionOpt.get();
            if (isEarlyDstTime) {
                startCal[i] = secondTransition;
            } else {
                endCal[i] = secondTransition;
            }
        }
        return true;
    }
    
    /**
     * Bisection search for the last moment before the DST state changes away from
     * transitionDate, to within one minute.
     *
     * @param tz
     * @param start - millis from epoch
     * @param end - millis from epoch
     * @param transitionDate - DST state on the start side of the transition
     *
     * @return the calendar just before the transition, or empty if none was found.
     */
    private static Optional<GregorianCalendar> findTransitionDate(final TimeZone tz, 
            final long start, final long end, final boolean transitionDate) {
        final int oneMinute = 60 * 1000;
        long guess = start;
        long corr = end;
        
        // Find transition to within one minute
        while (corr - guess > oneMinute) {
            // The +1 keeps the probe strictly above guess, so the gap keeps shrinking until it is
            // one minute or less.
            long calc = (guess + corr) / 2 + 1;
            
            if (tz.inDaylightTime(new Date(calc)) != transitionDate) {
                corr = calc;
            } else {
                guess = calc;
            }
        }
        // If corr never moved, no probe in the window showed a different state.
        if (corr == end) {
            // A valid transition date does not exist
            return Optional.empty();
        }
        final GregorianCalendar cal = new GregorianCalendar(tz);
        // guess is the last moment probed before the change, up to one minute early. This is why
        // the hour and minute are corrected when written.
        cal.setTimeInMillis(guess);
        return Optional.of(cal);
    }

    public static Optional<RRule> inferRRuleFromCalendars(final GregorianCalendar[] inCal) {
        // A null array throws. A null first entry yields no rule.
        final GregorianCalendar calendar = inCal[0];
        if (calendar == null) {
            return Optional.empty();
        }

        final int month = calendar.get(GregorianCalendar.MONTH);
        final int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
        final int dow = calendar.get(GregorianCalendar.DAY_OF_WEEK);

        int week = calendar.get(GregorianCalendar.DAY_OF_WEEK_IN_MONTH);
        // This is the number of times that weekday occurs in the first year's month. It marks
        // which week counts as the last one.
        final int endWeek = calendar.getActualMaximum(GregorianCalendar.DAY_OF_WEEK_IN_MONTH);

        boolean isDow = false;
        boolean isDate = false;

        // A single-element array skips the loop and always yields a day-of-week rule.
        for (int i = 1; i < inCal.length; i++) {

            // Every year must fall into the same month and match either by
            // day of week or by day of month, never both kinds
            final GregorianCalendar inCalendar = inCal[i];
            if (inCalendar == null) {
                return Optional.empty();
            }
            if (inCalendar.get(GregorianCalendar.MONTH) != month) {
                return Optional.empty();
            }
            final int inyday = inCalendar.get(GregorianCalendar.DAY_OF_WEEK);
            if (dow == inyday) {
                if (isDate) {
                    return Optional.empty();
                }
                final int inweek = inCalendar.get(GregorianCalendar.DAY_OF_WEEK_IN_MONTH);
                if (week != inweek) {
                    // Differing weeks are only allowed when both are the last week of the month
                    if ((week < 0 || week == endWeek)
                    && inweek == inCalendar
                                 .getActualMaximum(GregorianCalendar.DAY_OF_WEEK_IN_MONTH)) {
                        week = -1;
                    } else {
                        return Optional.empty();
                    }
                }
                isDow = true;
            } else if (day != inCalendar.get(GregorianCalendar.DAY_OF_MONTH)) {
                // Neither the weekday nor the day of the month matches, so no yearly rule fits.
                return Optional.empty();
            } else if (isDow) {
                return Optional.empty();
            } else {
                isDate = true;
            }
        }
        if (isDate) {
            // Calendar months are 0-based and BYMONTH needs 1 to 12.
            return Optional.of(new RRule(month + 1, day));
        } else {
            return Optional.of(new RRule(month + 1, dow, week));
        }
    }

    /**
     * Converts between a millis representation of and calendar date and
     * a vCalendar representation.
     *
     * @param millis The transition date in millis
     *
     * @return transition date in vCal format.
     */
    private static String transitionMillisToCalendarTime(final long millis, final TimeZone tz) {
        final GregorianCalendar cal = new GregorianCalendar(tz);
        cal.setTimeInMillis(millis);
        // Transitions take place one hour earlier than the calculated hour in millis
        // seconds are always written as zero
        return cal.get(GregorianCalendar.YEAR)
                    + formatTwo(cal.get(GregorianCalendar.MONTH) + 1)
                    + formatTwo(cal.get(GregorianCalendar.DAY_OF_MONTH)) + "T"
                    + formatTwo(getTrueTransitionHour(cal)) 
                    + formatTwo(getTrueTransitionMinute(cal))
                    + formatTwo(0);
    }

    public static int getTrueTransitionHour(final GregorianCalendar cal) {
        if (cal == null) {
            LogUtils.i(TAG, "onCreate empty calendar");
            return INVALID_1;
        }
        
        final int hour = cal.get(GregorianCalendar.HOUR_OF_DAY);
        final int corrHour = hour + 1;
        
        // A probe at 01:59 becomes hour 2. Hour 23 wraps to 0 without advancing the date.
        return corrHour == HOURS_IN_DAY ? 0 : corrHour;
    }

    public static int getTrueTransitionMinute(final GregorianCalendar cal) {
        if (cal == null) {
            LogUtils.i(TAG, "onCreate empty calendar");
            return INVALID_1;
        }
        
        final int minute = cal.get(GregorianCalendar.MINUTE);
        
        // Only minute 59 rounds to 0. Any other minute is kept as is, and the hour still gains
        // one.
        return minute == MINUTES_IN_HOUR - 1 ? 0 : minute;
    }

    /**
     * The deprecated Date getters read fields in the default time zone. A null argument throws.
     */
    public static boolean isSameDay(final Date date1, final Date date2) {
        return isSameYear(date1, date2) 
                && isSameMonth(date1, date2) && isSameDate(date1, date2);
    }

    /**
     * Same day and the same half of it, both before noon or both from noon on.
     */
    public static boolean isSameHalfDay(final Date date1, final Date date2) {
        return isSameDay(date1, date2) && (date1.getHours() < 12) == (date2.getHours() < 12);
    }

    public static boolean isSameYear(final Date date1, final Date date2) {
        return date1.getYear() == date2.getYear();
    }

    public static boolean isSameMonth(final Date date1, final Date date2) {
        return date1.getMonth() == date2.getMonth();
    }

    public static boolean isSameDate(final Date date1, final Date date2) {
        return date1.getDate() == date2.getDate();
    }
}
