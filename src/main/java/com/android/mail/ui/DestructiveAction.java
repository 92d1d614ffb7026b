/*
 * Base for an action on a fixed set of conversations, with an operation type and an abstract
 * execute. The constructor removes null entries, logging a warning when any were dropped. It
 * stores an immutable copy, so later changes to the caller's collection do not reach the action.
 */
package com.android.mail.ui;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Conversation;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public abstract class DestructiveAction
{
	private static final String TAG = "DestructiveAction";
	private final List<Conversation> conversations;
	private final int operationType;

	public DestructiveAction(int operationType, Collection<Conversation> target)
	{
		if (target == null) {
			// A null target yields an empty ArrayList rather than an immutable list.
			this.conversations = new ArrayList<>();
		} else {
			Collection<Conversation> processedTarget = target.stream().filter(DestructiveAction::isNonNull).collect(Collectors.toList());

			// A size difference means at least one null was filtered out.
			if (processedTarget.size() != target.size()) {
				LogUtils.w(TAG, "null exists in target");
			}
			this.conversations = ImmutableList.copyOf(processedTarget);
		}
		this.operationType = operationType;
	}

	private static boolean isNonNull(Conversation conversation) {
		return conversation != null;
	}

	public abstract void execute();

	public int getOperationType() {
		return this.operationType;
	}

	public List<Conversation> getConversations() {
		return this.conversations;
	}
}
