package com.android.emailcommon.mail;

/**
 * Something a {@link FetchProfile} can ask a folder to download: an item kind or a single part.
 */
public interface Fetchable {
}
