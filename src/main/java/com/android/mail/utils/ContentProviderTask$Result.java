/*
 * Outcome of a ContentProviderTask batch: either the exception thrown or the provider results,
 * built only through the two factories.
 */
package com.android.mail.utils;

import android.content.ContentProviderResult;

public class ContentProviderTask$Result {
    public final Exception exception;
    public final ContentProviderResult[] results;

    /**
     * Private, so failure leaves results null and success leaves exception null.
     */
    private ContentProviderTask$Result(Exception exception, ContentProviderResult[] results) {
        this.exception = exception;
        this.results = results;
    }

    static ContentProviderTask$Result failure(Exception e) {
        return new ContentProviderTask$Result(e, null);
    }
    static ContentProviderTask$Result success(ContentProviderResult[] results) {
        return new ContentProviderTask$Result(null, results);
    }
}
