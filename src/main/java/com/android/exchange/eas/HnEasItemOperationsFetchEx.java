/*
 * Supplies a fetch hook whose getInstance prefers the object HnExtensionUtils.createObj builds for
 * this class, and falls back to a plain instance when that yields null.
 */
package com.android.exchange.eas;

import com.android.exchange.adapter.Serializer;
import com.hihonor.extemsion.HnExtensionUtils;

import java.io.IOException;

public class HnEasItemOperationsFetchEx {
    public static HnEasItemOperationsFetchEx getInstance() {
        HnEasItemOperationsFetchEx hnEasItemOperationsFetchEx
                = (HnEasItemOperationsFetchEx) HnExtensionUtils.createObj(HnEasItemOperationsFetchEx.class);
        if (hnEasItemOperationsFetchEx != null) {
            return hnEasItemOperationsFetchEx;
        }
        return new HnEasItemOperationsFetchEx();
    }

    /**
     * The base version ignores the serializer and returns false, reporting that no entry was
     * written.
     */
    public boolean setEntry(Serializer serializer, boolean isSmime) throws IOException {
        return false;
    }
}
