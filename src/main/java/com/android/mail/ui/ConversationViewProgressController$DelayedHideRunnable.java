/*
 * Delayed task the progress controller posts when the progress has not been up long enough; go
 * hides it through hideProgress, which also resets the shown time.
 */
package com.android.mail.ui;

import android.app.Fragment;

class ConversationViewProgressController$DelayedHideRunnable extends FragmentRunnable
{
	final ConversationViewProgressController controller;

	@Override
	public void go() {
		controller.hideProgress();
	}

	ConversationViewProgressController$DelayedHideRunnable(ConversationViewProgressController paramConversationViewProgressController, String paramString, Fragment paramFragment)
	{
		super(paramString, paramFragment);
		controller = paramConversationViewProgressController;
	}
}
