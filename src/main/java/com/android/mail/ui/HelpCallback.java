package com.android.mail.ui;

/**
 * Part of {@link ControllableActivity}: an activity that can show help. No member is asked of it.
 */
public interface HelpCallback {
}
