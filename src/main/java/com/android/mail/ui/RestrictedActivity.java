package com.android.mail.ui;

/**
 * Part of {@link ControllableActivity}: an activity whose features may be restricted. No member is
 * asked of it.
 */
public interface RestrictedActivity {
}
