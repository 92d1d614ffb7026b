/*
 * Shows a loading progress view only when loading outlasts a one-second delay, and once shown
 * keeps it up for at least 250 ms. requestDelayedShow posts the show runnable;
 * dismissLoadingStatusIfReady cancels it, hides at once or schedules a delayed hide. bindView must
 * run first to find the view, and the runnables share shownTime with this class.
 */
package com.android.mail.ui;

import android.app.Fragment;
import android.os.Handler;
import android.view.View;

import com.hihonor.email.R;

public class ConversationViewProgressController
{
	/**
	 * -1 means the progress is not currently shown; otherwise it holds the wall-clock time it
	 * appeared.
	 */
	long shownTime = -1L;
	private final Handler handler;
	private final Fragment fragment;
	private final Runnable delayedShowRunnable;
	View loadingView;

	public ConversationViewProgressController(Fragment paramFragment, Handler paramHandler)
	{
		this.fragment = paramFragment;
		this.handler = paramHandler;
		this.delayedShowRunnable = new ConversationViewProgressController$DelayedShowRunnable(this, "mDelayedShow", this.fragment);
	}

	final void hideProgress() {
		this.shownTime = -1L;
		if (this.loadingView != null) {
			// 8 is View.GONE.
			this.loadingView.setVisibility(8);
		}
	}

	protected void dismissLoadingStatusIfReady() {
		if (this.shownTime == -1L) {
			// Not shown yet, so a pending show is cancelled and never appears.
			this.handler.removeCallbacks(this.delayedShowRunnable);

			hideProgress();
			return;
		}
		// Once shown, the progress stays visible for at least 250 ms.
		long l = Math.abs(System.currentTimeMillis() - this.shownTime);
		// For example, shown 100 ms ago gives a delayed hide posted 150 ms later; shown 300 ms ago
		// hides now.
		if (l > 250L) {
			hideProgress();
		} else {
			this.handler.postDelayed(new ConversationViewProgressController$DelayedHideRunnable(this, "dismissLoadingStatus", this.fragment),
					Math.abs(250L - l));
		}
	}

	public void bindView(View view) {
		this.loadingView = view.findViewById(R.id.loading_progress);
	}

	public void requestDelayedShow(boolean b) {
		if (!b) {
			return;
		}
		// Removing first means repeated requests restart the one-second wait instead of stacking
		// shows.
		this.handler.removeCallbacks(this.delayedShowRunnable);
		this.handler.postDelayed(this.delayedShowRunnable, 1000L);
	}
}
