package com.hihonor.mail.utils;

public class EmailProviderSortUtils {
    /**
     * Indexed by sort type, so entries must keep their positions. Entries 4 and 5 repeat 2 and 3.
     * Every entry after the first two breaks ties by timeStamp descending.
     */
    private static final String[] sortOrders = {
            "timeStamp DESC ",

            "timeStamp ASC ",

            "Lower(displayNameSortKey) asc, timeStamp desc",

            "Lower(displayNameSortKey) desc, timeStamp desc",

            "Lower(displayNameSortKey) asc, timeStamp desc",

            "Lower(displayNameSortKey) desc, timeStamp desc",

            "flagRead ASC , timeStamp DESC ",

            "Lower(subjectSortKey) asc, timeStamp desc",

            "Lower(subjectSortKey) desc, timeStamp desc",

            "attachmentSize desc , timeStamp desc",

            "attachmentSize asc , timeStamp desc",

            "emailPriority asc , timeStamp desc",

            "emailPriority desc , timeStamp desc"
    };

    private EmailProviderSortUtils() {
    }

    /**
     * Returns the ORDER BY clause for the given sort type index. Out-of-range
     * indices fall back to the first order. For non-local accounts, sort type 6
     * orders by the minimum read flag.
     *
     * @param sortOrderConstants index into the sort orders
     * @param isLocalAccount whether the account is local
     * @return the ORDER BY clause
     */
    public static String getSortOrder(
            int sortOrderConstants,
            boolean isLocalAccount) {
        // Any index outside 0..12, for example -1 or 13, yields "timeStamp DESC ".
        if (sortOrderConstants < 0 || sortOrderConstants >= sortOrders.length) {
            return sortOrders[0];
        }
        // For non-local accounts, type 6 orders by the aggregate MIN(flagRead) instead of the
        // plain flagRead column.
        if (!isLocalAccount && 6 == sortOrderConstants) {
            return "MIN(flagRead) ASC , timeStamp DESC ";
        }
        return sortOrders[sortOrderConstants];
    }
}
