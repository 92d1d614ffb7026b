/*
 * Linkify match filter for phone numbers. It strips whitespace, dots and hyphens from the match,
 * then accepts it only when the result has 7 to 20 characters and the exclusion pattern finds
 * nothing in the raw match. The stored header view is not used.
 */
package com.android.mail.browse;

import android.text.util.Linkify;

import com.hihonor.mail.ui.HyperLinker;

class HnCustMessageHeaderViewImpl$PhoneMatchFilter implements Linkify.MatchFilter {    final HnCustMessageHeaderViewImpl headerView;

    HnCustMessageHeaderViewImpl$PhoneMatchFilter(HnCustMessageHeaderViewImpl headerView) {
        super();
        this.headerView = headerView;
    }

    @Override
    public boolean acceptMatch(CharSequence s, int start, int end) {
        // Example: "555-123 4567" becomes "5551234567", which is 10 characters and passes the
        // length check.
        String phoneNum = s.toString().substring(start, end).replaceAll("\\s+", "").replace(".", "").replace("-", "");
        if (phoneNum.length() > 20 || phoneNum.length() < 7) {
            return false;
        } else {
            boolean find = HyperLinker.PHONE_EXCLUSION_PATTERN.matcher(s.subSequence(start, end)).find();
            boolean ret = !find;
            return ret;
        }
    }
}
