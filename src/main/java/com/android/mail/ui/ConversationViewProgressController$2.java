package com.android.mail.ui;

import android.app.Fragment;

/**
 * Deferred hide, posted when dismissal came before the minimum display time ran out. hideProgress
 * also resets shownTime.
 */
class ConversationViewProgressController$2 extends FragmentRunnable
{
	final ConversationViewProgressController controller;

	@Override
	public void go() {
		controller.hideProgress();
	}

	ConversationViewProgressController$2(ConversationViewProgressController paramConversationViewProgressController, String paramString, Fragment paramFragment)
	{
		super(paramString, paramFragment);
		controller = paramConversationViewProgressController;
	}
}
