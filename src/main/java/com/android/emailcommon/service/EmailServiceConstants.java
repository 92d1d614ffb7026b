/*
 * It cannot be instantiated: the private constructor throws UnsupportedOperationException.
 */
package com.android.emailcommon.service;

public class EmailServiceConstants {

    private EmailServiceConstants() {
        throw new UnsupportedOperationException();
    }
}
