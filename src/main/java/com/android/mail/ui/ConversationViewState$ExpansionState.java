/*
 * Final class with only a private constructor, so it cannot be instantiated.
 */
package com.android.mail.ui;

public final class ConversationViewState$ExpansionState
{
	private ConversationViewState$ExpansionState() {
	}
}
