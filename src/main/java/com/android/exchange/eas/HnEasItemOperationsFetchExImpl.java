/*
 * Overrides the fetch hook so that, when SmimeUtilities reports the feature enabled, an S/MIME
 * request gets extra serializer elements written.
 */
package com.android.exchange.eas;

import com.android.emailcommon.security.SmimeUtilities;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;

public class HnEasItemOperationsFetchExImpl extends HnEasItemOperationsFetchEx {

    @Override
    public boolean setEntry(Serializer s, boolean isSmime) throws IOException {
        if (SmimeUtilities.isHnSmimeEnabled()
                && isSmime && s != null) {
            s.data(34, "2");
            s.start(1093);
            s.data(1094, "4");
            // Closes the element opened at 1093, and returning true tells the caller that the
            // entries were added.
            s.end();
            return true;
        }
        return false;
    }
}
