package com.android.mail.preferences;

/**
 * A preference value as it is kept in a backup.
 */
public interface BackupSharedPreference {
}
