package com.hihonor.email.activity;

import com.android.emailcommon.mail.PackedString;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * This class is one mail proposed new time information.
 *
 */
public final class MeetingProposeNewTimeInfo {
    /**
     * These key names form the packed format. Renaming one means strings packed earlier no longer
     * match.
     */
    private static final String UID = "UID";
    private static final String TITLE = "TITLE";
    private static final String DT_START = "DTSTART";
    private static final String DT_END = "DTEND";
    private static final String LOCATION = "LOC";
    private static final String ORG_MAIL = "ORGMAIL";
    private static final String PROPOSAL_DT_START = "PROPOSAL_DTSTART";
    private static final String PROPOSAL_DT_END = "PROPOSAL_DTEND";

    /** UID **/
    private String uid;
    /** Meeting title **/
    private String title;
    /** Start time of original meeting **/
    private String dtStart;
    /** End time of original meeting **/
    private String dtEnd;
    /** Location of original meeting **/
    private String location;
    /** Organizer mail of original meeting **/
    private String organizerMail;
    /** Start time of proposed new time **/
    private String proposalStart;
    /** End time of proposed new time **/
    private String proposalEnd;

    /**
     * Puts the value under the key if the value is not null.
     *
     * @param builder Builder
     * @param key String
     * @param val String
     */
    private void putIfNotNull(PackedString.Builder builder, String key, String val) {
        // Null fields are left out entirely rather than written as empty values.
        if (val != null) {
            builder.put(key, val);
        }
    }

    /**
     * MeetingProposeNewTimeInfo
     * @param uid String
     * @param start String
     * @param end String
     * @param title String
     * @param organizerMail String
     */
    public MeetingProposeNewTimeInfo(String uid, String start, String end, String title,
                                   String organizerMail) {
        this.uid = uid;
        this.dtStart = start;
        this.dtEnd = end;
        this.title = title;
        this.organizerMail = organizerMail;
        // Both proposal times stay null until setProposalTime sets them; location stays null until
        // setLocation.
        proposalStart = null;
        proposalEnd = null;
    }

    /**
     * Returns the proposed start or end time, or 0 if it is not set.
     *
     * @param isStart boolean
     * @return long
     */
    public long getProposalTime(boolean isStart) {
        // Unset or unparsable values yield 0. For example, "abc" gives 0 and "1500" gives 1500.
        long proposalTime = 0L;
        if (isStart) {
            if (proposalStart != null) {
                proposalTime = HnUtils.parseLongOrDefault(proposalStart, 0L);
            }
        } else if (proposalEnd != null) {
            proposalTime = HnUtils.parseLongOrDefault(proposalEnd, 0L);
        }
        return proposalTime;
    }

    /**
     * Returns the original start or end time, or 0 if it is not set.
     *
     * @param isStart boolean
     * @return long
     */
    public long getEventTime(boolean isStart) {
        // Same rule as getProposalTime, applied to the original times.
        long eventDate = 0L;
        if (isStart) {
            if (dtStart != null) {
                eventDate = HnUtils.parseLongOrDefault(dtStart, 0L);
            }
        } else if (dtEnd != null) {
            eventDate = HnUtils.parseLongOrDefault(dtEnd, 0L);
        }
        return eventDate;
    }

    /**
     * toPackedString
     *
     * @return String
     */
    public String toPackedString() {
        PackedString.Builder builder = new PackedString.Builder();
        putIfNotNull(builder, UID, uid);
        putIfNotNull(builder, TITLE, title);
        putIfNotNull(builder, DT_START, dtStart);
        putIfNotNull(builder, DT_END, dtEnd);
        putIfNotNull(builder, LOCATION, location);
        putIfNotNull(builder, ORG_MAIL, organizerMail);
        putIfNotNull(builder, PROPOSAL_DT_START, proposalStart);
        putIfNotNull(builder, PROPOSAL_DT_END, proposalEnd);
        // Keys are written in this fixed order; absent fields are simply skipped.
        return builder.toString();
    }

    /**
     * setLocation
     * @param location String
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * setProposalTime
     * @param time String
     * @param isStart boolean
     */
    public void setProposalTime(String time, boolean isStart) {
        // A null time is ignored, so a proposal time that has been set cannot be cleared through
        // this method.
        if (time != null) {
            if (isStart) {
                proposalStart = time;
            } else {
                proposalEnd = time;
            }
        }
    }
}
