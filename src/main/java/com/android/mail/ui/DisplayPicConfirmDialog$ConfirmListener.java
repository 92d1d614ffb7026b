/*
 * Positive-button listener that runs the callback stored statically by newInstance, then reports
 * the same event onCancel reports, with state 0 instead of -2.
 */
package com.android.mail.ui;

import android.content.DialogInterface;

import com.hihonor.emailcommon.report.EmailBigDataReport;

class DisplayPicConfirmDialog$ConfirmListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// The callback is static, so it is the one from the most recent newInstance call.
		DisplayPicConfirmDialog.confirmCallback.onConfirm();
		EmailBigDataReport.reportFormatted(1023, "{STATE:%d}", 0);
	}
}
