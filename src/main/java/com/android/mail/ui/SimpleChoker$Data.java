/*
 * Declares an empty public class with only a no-argument constructor and no state.
 */
package com.android.mail.ui;

public class SimpleChoker$Data {
    public SimpleChoker$Data() {
    }
}
