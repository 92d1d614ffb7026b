/*
 * Plain holder for a named zone's date parts: month, week, weekday and time.
 */
package com.android.exchange.utility;

class CalendarUtilities$TimeZoneDate {
    String zoneName;
    int dayOfWeek;
    int hour;
    int minute;
    int month;
    int second;
    int week;
}
