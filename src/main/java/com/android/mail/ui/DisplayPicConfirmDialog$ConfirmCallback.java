/*
 * Callback the picture confirm dialog runs when the user accepts.
 */
package com.android.mail.ui;

public interface DisplayPicConfirmDialog$ConfirmCallback
{
	void onConfirm();
}
