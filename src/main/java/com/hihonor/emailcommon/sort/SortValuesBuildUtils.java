package com.hihonor.emailcommon.sort;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.emailcommon.utility.HanziToPinyin;
import com.hihonor.emailcommon.utility.SubjectFilter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This utility class is to build sort values for Message.
 */

public class SortValuesBuildUtils {

    /**
     * Subtitle name and its pinyin sort key come only from the first address in From. An empty or
     * unparseable From gives "" for the name.
     */
    private static void fillFromDisplayName(EmailContent.Message message) {
        String displayName = makeDisplayName(message.from, null, null);
        message.subtitleDisplayName = displayName;
        message.displayNameSortKey = HanziToPinyin.getInstance().toPinyin(displayName);
    }

    /**
     * Recipients are merged in To, Cc, Bcc order, and empty fields are skipped without parsing. To
     * therefore takes priority when the 20-address cap cuts the list.
     */
    private static String toFriendlyAddresses(String to, String cc, String bcc) {
        ArrayList<Address> addresses = new ArrayList<>();
        if (!TextUtils.isEmpty(to)) {
            addresses.addAll(Arrays.asList(Address.parse(to)));
        }

        if (!TextUtils.isEmpty(cc)) {
            addresses.addAll(Arrays.asList(Address.parse(cc)));
        }

        if (!TextUtils.isEmpty(bcc)) {
            addresses.addAll(Arrays.asList(Address.parse(bcc)));
        }
        // Use at most the first 20 addresses
        int listSize = (addresses.size() < 20) ? addresses.size() : 20;

        // Example: 3 To addresses and 30 Cc addresses give an array of the 3 To entries and the
        // first 17 Cc entries; Bcc is dropped.
        Address[] addressArray = new Address[listSize];
        for (int index = 0; index < listSize; index++) {
            addressArray[index] = addresses.get(index);
        }

        return Address.toFriendly(addressArray);
    }

    /**
     * Must run after fillSortFields has set mDisplayName, because that value is the fallback when
     * no recipient parses. Type 3 gets no fallback and keeps "".
     */
    private static void fillRecipientDisplayName(EmailContent.Message message, int mailboxType) {
        String displayName = makeDisplayName(message.to, message.cc, message.bcc);
        if (TextUtils.isEmpty(displayName) && 3 != mailboxType) {
            displayName = message.displayName;
        }

        message.subtitleDisplayName = displayName;
        message.displayNameSortKey = HanziToPinyin.getInstance().toPinyin(displayName);
    }

    /**
     * Fill Message ContentValues Fields.
     *
     * @param message      Message Object
     * @param mailboxType  The special mailbox type.
     * @param values       The ContentValues of Message.
     * @param subjectFilter The filter applied to the subject.
     */
    public static void fillContentValues(EmailContent.Message message, int mailboxType,
                                         ContentValues values, SubjectFilter subjectFilter) {

        // With null values nothing happens at all, so the message's sort fields are not filled
        // either.
        if (values == null) return;

        // The puts below read fields that this call sets, so it has to come first.
        fillSortFields(message, mailboxType, subjectFilter);

        values.put("displayName", message.displayName);
        values.put("subtitleSubject", message.subtitleSubject);
        values.put("subtitleDisplayName", message.subtitleDisplayName);
        // When the subject is empty, fillSubjectFields leaves subtitleSubject and subjectSortKey
        // untouched, so whatever the message already held is written.
        values.put("subjectSortKey", message.subjectSortKey);
        values.put("displayNameSortKey", message.displayNameSortKey);

    }

    /**
     * Filled sort fields of Message.
     *
     * @param message      Message Object.
     * @param mailboxType  The special mailbox type.
     * @param subjectFilter The filter applied to the subject.
     */
    public static void fillSortFields(EmailContent.Message message, int mailboxType,
                                      SubjectFilter subjectFilter) {

        // A null message or filter leaves every field unchanged.
        if (null == message || null == subjectFilter) return;

        fillSubjectFields(message, subjectFilter);

        // Types 3, 4 and 5 name the message after its recipients; every other type names it after
        // the sender.
        if ((4 == mailboxType) || (5 == mailboxType)
            || (3 == mailboxType)) {
            String displayName = toFriendlyAddresses(message.to, message.cc, message.bcc);
            message.displayName = displayName;

            // Types 4 and 5 fall back to the sender when no recipient is present; type 3 keeps the
            // empty name.
            if (TextUtils.isEmpty(displayName) && 3 != mailboxType) {
                message.displayName = toFriendlyAddresses(message.from, null, null);
            }
            fillRecipientDisplayName(message, mailboxType);
        } else {
            message.displayName = toFriendlyAddresses(message.from, null, null);
            fillFromDisplayName(message);
        }
    }

    /**
     * Subject fields are only written for a non-empty subject; otherwise their previous values
     * stay.
     */
    private static void fillSubjectFields(EmailContent.Message message,
                                          SubjectFilter subjectFilter) {

        String subject = message.subject;
        if (!TextUtils.isEmpty(subject)) {
            subject = subjectFilter.filterSubject(subject);
            message.subtitleSubject = subject;
            message.subjectSortKey = HanziToPinyin.getInstance().toPinyin(subject);
        }
    }

    /**
     * Get sender name of a message.
     *
     * @param mailboxType mailboxType
     * @param from       in field of message
     * @param to         in field of message
     * @param cc         in field of message
     * @param bcc        in field of message
     * @return The name of the Sender.
     */
    public static String buildSortValue(int mailboxType,
            String from, String to, String cc, String bcc) {

        // Unlike fillSortFields, type 4 is not in this set, so a type-4 message reports its sender
        // here.
        boolean isSentOrDraft = 5 == mailboxType
                || 3 == mailboxType;
        return isSentOrDraft ? getFirstAddressName(to, cc, bcc) : getFirstSenderName(from);
    }

    /**
     * Get first sender name of a message.
     *
     * @param from in field of message
     * @return The name of the Sender.
     */
    public static String getFirstSenderName(String from) {
        // Returns "" for a null, empty or unparseable From; otherwise the friendly form of the
        // first address only.
        Address fromAddress = null;
        if (!TextUtils.isEmpty(from)) {
            Address[] fromAddrs = Address.parse(from);
            if ((fromAddrs.length > 0)) {
                fromAddress = fromAddrs[0];
            } else {
                return "";
            }
        }

        if (fromAddress == null) {
            return "";
        }
        return fromAddress.toFriendly();
    }

    /**
     * Get first receiver name of a message.
     * @param to in field of message.
     * @param cc in field of message.
     * @param bcc in field of message.
     * @return the name of first receiver
     */
    public static String getFirstAddressName(String to, String cc, String bcc) {
        // Nulls become "" so parse always receives a string. The first address is taken from To,
        // then Cc, then Bcc.
        if (to == null) {
            to = "";
        }
        if (cc == null) {
            cc = "";
        }
        if (bcc == null) {
            bcc = "";
        }
        String[] addrs = {to, cc, bcc};
        int len = 0;
        Address firstAddress = null;
        for (int i = 0; i < 3; i++) {
            Address[] addresses = Address.parse(addrs[i]);
            len += addresses.length;
            if (firstAddress == null && addresses.length > 0) {
                firstAddress = addresses[0];
            }
        }
        if (len == 0) {
            return "";
        }

        if (firstAddress == null) {
            return "";
        }
        return firstAddress.toFriendly();
    }

    /**
     * Stops at the first field with at least one address. Example: empty to and cc "a@x, b@y" give
     * the friendly form of a@x. If nothing parses, the result is "".
     */
    private static String makeDisplayName(String to, String cc, String bcc) {
        if (to == null) {
            to = "";
        }
        if (cc == null) {
            cc = "";
        }
        if (bcc == null) {
            bcc = "";
        }
        Address first = null;
        String[] addrs = {to, cc, bcc};
        for (int i = 0; i < 3; i++) {
            Address[] addresses = Address.parse(addrs[i]);
            if (addresses.length > 0) {
                first = addresses[0];
                break;
            }
        }
        if (null == first) {
            LogUtils.d("SortValueBuildUtils", "makeDisplayName->null == first");
            return "";
        }
        return first.toFriendly();
    }
}
