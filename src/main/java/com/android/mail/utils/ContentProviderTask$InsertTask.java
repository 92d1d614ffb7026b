/*
 * Subclass of ContentProviderTask that adds nothing; it inherits executeBatch unchanged.
 */
package com.android.mail.utils;

public class ContentProviderTask$InsertTask extends ContentProviderTask {}
