package com.android.exchange.adapter;

import android.util.Base64;

import java.io.InputStream;

/**
 * Decodes the base64 text of an attachment as it is read.
 */
public class Base64InputStream extends android.util.Base64InputStream {
    public Base64InputStream(InputStream in) {
        super(in, Base64.DEFAULT);
    }
}
