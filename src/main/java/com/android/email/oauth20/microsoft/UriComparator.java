/*
 * Gives the single comparator AuthorizationWebViewClient uses to recognize the redirect page.
 * Scheme, authority and path are compared in that order, and the first difference decides the
 * result.
 */
package com.android.email.oauth20.microsoft;

import android.net.Uri;

import java.util.Comparator;

/**
 * Compares two URIs by scheme, authority and path, ignoring query and fragment.
 */
enum UriComparator implements Comparator<Uri> {

    INSTANCE;
    @Override
    public int compare(Uri uri1, Uri uri2) {
        String[] uriParts1 = {uri1.getScheme(), uri1.getAuthority(), uri1.getPath()};
        String[] uriParts2 = {uri2.getScheme(), uri2.getAuthority(), uri2.getPath()};
        for (int index = 0; index < 3; index++) {
            // The comparison is case-sensitive, and a null scheme, authority or path in either URI
            // makes compareTo throw NullPointerException.
            int partCompare = uriParts1[index].compareTo(uriParts2[index]);
            if (partCompare != 0) {
                return partCompare;
            }
        }
        return 0;
    }
}
