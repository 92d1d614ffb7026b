/*
 * Linkify match filter that rejects a URL match when the text from two characters before it
 * through its end is an email address, so the domain of an address is not linked. Matches starting
 * before index 2 are always accepted.
 */
package com.android.mail.browse;

import android.text.util.Linkify;
import android.util.Patterns;

class HnCustMessageHeaderViewImpl$WebUrlMatchFilter implements Linkify.MatchFilter {    final HnCustMessageHeaderViewImpl headerView;

    HnCustMessageHeaderViewImpl$WebUrlMatchFilter(HnCustMessageHeaderViewImpl headerView) {
        super();
        this.headerView = headerView;
    }

    @Override
    public boolean acceptMatch(CharSequence s, int start, int end) {
        return start - 2 < 0 || !s.toString().substring(start - 2, end).matches(Patterns.EMAIL_ADDRESS.toString());
    }
}
