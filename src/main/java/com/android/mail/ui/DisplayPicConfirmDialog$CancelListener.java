/*
 * Negative-button listener for the picture confirm dialog; cancelling routes to the fragment's
 * onCancel, which reports the cancel.
 */
package com.android.mail.ui;

import android.content.DialogInterface;

class DisplayPicConfirmDialog$CancelListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
