/*
 * Posted by the progress controller one second after a show request; go records when the progress
 * became visible, which sets the minimum display window, then shows the loading view.
 */
package com.android.mail.ui;

import android.app.Fragment;

class ConversationViewProgressController$DelayedShowRunnable extends FragmentRunnable
{
	final ConversationViewProgressController controller;

	@Override
	public void go() {
		controller.shownTime = System.currentTimeMillis();
		if (controller.loadingView != null) {
			// 0 is View.VISIBLE.
			controller.loadingView.setVisibility(0);
		}
	}

	ConversationViewProgressController$DelayedShowRunnable(ConversationViewProgressController paramConversationViewProgressController, String paramString, Fragment paramFragment)
	{
		super(paramString, paramFragment);
		controller = paramConversationViewProgressController;
	}
}
