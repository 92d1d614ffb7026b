/*
 * Builds content URIs for the uiaggregation path of the email provider, and turns subjects and
 * reference-header strings into the keys used to group messages into threads. ChatUtils uses
 * getAggregationSubject and splitTokens to match related messages. notifyAggregationChanged tells
 * observers of the base URI that it changed. queryAggregationMember2 queries one member of the
 * list and returns null if the query throws.
 */
package com.hihonor.emailcommon.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;

/**
 * Class used for separate content aggregation data.
 */
public class AggregationHelper {

    /**
     * Uri of the aggregation list.
     */
    public static final Uri aggregationUri =
            Uri.parse(EmailContent.authorityUri + "/uiaggregation");

    /**
     * Get the aggregation uri of specific seq.
     * @param seq the seq id of refresh aggregation table.
     * @return the uri with seq parameter appended.
     */
    public static Uri buildSeqUri(int seq) {
        // An id of 0 is appended before the query parameter. For example, seq 7 gives
        // ".../uiaggregation/0?seq=7".
        return ContentUris.withAppendedId(aggregationUri,0)
                .buildUpon()
                .appendQueryParameter("seq", Integer.toString(seq))
                .build();
    }

    public static Uri getAggregationUri() {
        return aggregationUri;
    }

    /**
     * Keeps the text after the last colon, so "Re: Fwd: Hello" gives "Hello". A null or empty
     * subject returns null.
     */
    public static String getAggregationSubject(String subject) {
        String trime = null;
        if (TextUtils.isEmpty(subject)) {
            LogUtils.d("AggregationHelper", "getAggregationSubject->isEmpty(subject)");
        } else {
            // The split pattern matches an ASCII or fullwidth colon with any surrounding
            // whitespace. A subject made only of colons splits to an empty array, because trailing
            // empty strings are dropped, so null is returned.
            String[] array = subject.split("\\s*[:\uff1a]\\s*");
            if (array.length == 0) {
                LogUtils.d("AggregationHelper",
                        "getAggregationSubject->subject only contains ': ' ");
            } else {
                trime = array[array.length - 1];
                // A last piece that is only a closing bracket means the colon sat inside
                // parentheses. For example, "Note (ref:)" ends in ")", so the whole subject is
                // kept instead.
                if (trime.equalsIgnoreCase(")") || trime.equalsIgnoreCase("\uff09")) {
                    LogUtils.w("AggregationHelper",
                            "getAggregationSubject --> only contain the Chinese or English Right bracket");
                    trime = subject;
                }
            }
        }
        return trime;
    }

    /**
     * Each single whitespace or comma is a separator, so "<a>, <b>" gives "<a>", "" and "<b>".
     * Empty tokens in the middle stay in the result and callers must skip them.
     */
    public static String[] splitTokens(String references) {
        if (TextUtils.isEmpty(references)) {
            return new String[0];
        }
        return references.split("(\\s|,)");
    }

    /**
     * Returns null for null or empty input. It returns "" when splitting leaves no tokens, as for
     * ",", where every piece is a dropped trailing empty string.
     */
    public static String getFirstToken(String references) {
        if (TextUtils.isEmpty(references)) {
            return null;
        }
        String[] refIds = splitTokens(references);
        return refIds.length > 0 ? refIds[0] : "";
    }

    /**
     * Notify AggregationList change.
     * @param context the context
     */
    public static void notifyAggregationChanged(Context context) {
        // A null context only logs, and no observers are notified.
        if (context == null) {
            LogUtils.w("AggregationHelper",
                "notifyAggregationRelatedList->context is null and return");
            return;
        }

        ContentResolver r = context.getContentResolver();
        r.notifyChange(aggregationUri,null);
    }

    public static Cursor queryAggregationMember2(ContentResolver contentResolver,
        String[] cursorColumns, String msgId, String[] aggregationIds){
        try {
            // An unparsable msgId becomes 0. That number is appended as the row id, and
            // aggregationIds are passed as selection arguments with a null selection.
            long msgIdLong = HnUtils.parseLongOrDefault(msgId, 0);
            return contentResolver.query(ContentUris.withAppendedId(
                    AggregationHelper.getAggregationUri(), msgIdLong),
                    cursorColumns, null, aggregationIds, null);
        } catch (SecurityException se) {
            // Any exception is logged by its class name only and null is returned. A non-null
            // cursor must be closed by the caller.
            LogUtils.e("AggregationHelper", "queryAggregationMember()-->SecurityException: " ,
                se.getClass().getName());
        } catch (Exception e) {
            LogUtils.e("AggregationHelper", "queryAggregationMember()-->Exception: ",
                e.getClass().getName());
        }
        return null;
    }
}
