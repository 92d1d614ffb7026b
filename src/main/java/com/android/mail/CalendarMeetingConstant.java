/*
 * Holds no members; its private constructor blocks any instantiation.
 */
package com.android.mail;

public class CalendarMeetingConstant {
    private CalendarMeetingConstant() {
    }
}
