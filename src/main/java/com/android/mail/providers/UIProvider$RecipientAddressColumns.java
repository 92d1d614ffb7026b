package com.android.mail.providers;

import android.net.Uri;

/**
 * Columns of the recipient address provider that the address suggestions read: the name at 1,
 * the address at 2 and the office at 6.
 */
public class UIProvider$RecipientAddressColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.android.email.address_provider/recipient_address_filter");

    private static final String[] PROJECTION = {
            "_id", "name", "address", "count", "lastUseTimestamp", "accountKey", "office"
    };

    public static String[] getProjection() {
        return PROJECTION.clone();
    }
}
