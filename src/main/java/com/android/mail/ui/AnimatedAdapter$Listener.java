package com.android.mail.ui;

/**
 * Marker for the hosts of an {@link AnimatedAdapter} list, as {@link ControllableActivity} names it.
 */
public interface AnimatedAdapter$Listener {
}
