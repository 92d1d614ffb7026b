/*
 * Runnable posted to the tips text view that applies the tip text, then, when that text wraps to
 * more than one line, clears the text area's top and bottom padding while keeping its left and
 * right padding.
 */
package com.android.mail.ui;

import com.android.baseutils.LogUtils;

class ConversationTipsView$TipTextApplier implements Runnable
{
	final ConversationTipsView tipsView;
	final int textResId;

	@Override
	public void run() {
		// A non-positive id, such as the -1 that the base getTextResId returns, leaves whatever
		// text is already set.
		if (textResId > 0) {
			this.tipsView.tipsView.setText(textResId);
		}

		int lineCount = this.tipsView.tipsView.getLineCount();
		LogUtils.d("ConversationTipsView", "line count: " + lineCount);
		if ((lineCount <= 1) || (this.tipsView.textArea == null)) {
			return;
		}

		this.tipsView.textArea.setPadding(this.tipsView.textArea.getPaddingLeft(), 0, this.tipsView.textArea
			.getPaddingRight(), 0);
	}

	ConversationTipsView$TipTextApplier(ConversationTipsView paramConversationTipsView, int paramInt)
	{
		tipsView = paramConversationTipsView;
		textResId = paramInt;
	}
}
