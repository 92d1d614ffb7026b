/*
 * Holds a key and a value, and its only behaviour is a toString that prints both.
 */
package com.android.mail.preferences;

public class SimpleBackupSharedPreference implements BackupSharedPreference {
    private String mKey;
    private Object mValue;

    @Override
    public String toString() {
        return "BackupSharedPreference{"
                + "mKey='" + mKey + '\''
                + ", mValue=" + mValue
                + '}';
    }
}
