/*
 * Dialog fragment asking the user to confirm automatic picture download. The dialog itself is
 * built by buildConfirmDialog, whose positive and negative listeners run the stored callback or
 * cancel. Cancelling and confirming each report the same event with a different state. A showing
 * flag, cleared on dismiss, keeps one instance from being shown twice at once.
 */
package com.android.mail.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;

public class DisplayPicConfirmDialog
        extends DialogFragment
{
	static DisplayPicConfirmDialog$ConfirmCallback confirmCallback;
	private static Context appContext;
	/**
	 * Per instance only; it is set before super.show and cleared in onDismiss.
	 */
	private boolean showing = false;

	/**
	 * Static, so a plain AlertDialog with the same buttons can be built without the fragment.
	 */
	public static AlertDialog.Builder buildConfirmDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.email_notification).setMessage(R.string.confirm_auto_download_pic_text)
			.setPositiveButton(R.string.ok, new DisplayPicConfirmDialog$ConfirmListener())
			.setNegativeButton(R.string.cancel, new DisplayPicConfirmDialog$CancelListener());
		return builder;
	}

	/**
	 * Context and callback are held in static fields rather than arguments. A recreated dialog
	 * uses the callback the last newInstance call stored and builds on its own activity.
	 */
	public static DisplayPicConfirmDialog newInstance(Context context, DisplayPicConfirmDialog$ConfirmCallback callback) {
		appContext = context.getApplicationContext();
		confirmCallback = callback;
		return new DisplayPicConfirmDialog();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		EmailBigDataReport.reportFormatted(1023, "{STATE:%d}", Integer.valueOf(-2));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built on the current activity, not the stored application context, as an AlertDialog
		// needs an activity context.
		return buildConfirmDialog(getActivity()).create();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		this.showing = false;
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		// A second show before dismissal only logs, so two copies never stack.
		if (!this.showing) {
			this.showing = true;
			super.show(manager, tag);
		} else {
			LogUtils.w("DisplayPicConfirmDialog", "dialog is showing");
		}
	}
}
