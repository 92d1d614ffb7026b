package com.android.mail.ui;

import com.android.mail.providers.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The conversations the user has checked, keyed by conversation id, with observers told of every
 * change: onSetSelected when a selection starts, onSetDeleted when the set changes while not empty,
 * onSetPopulated on select-all, onSetChanged on deselect-all, onSetEmpty when the set empties.
 */
public class ConversationSelectionSet {
    private final LinkedHashMap<Long, Conversation> conversations = new LinkedHashMap<>();
    private final ArrayList<ConversationSetObserver> observers = new ArrayList<>();

    public void addObserver(ConversationSetObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ConversationSetObserver observer) {
        observers.remove(observer);
    }

    public int size() {
        return conversations.size();
    }

    public int getSelectedCount() {
        return conversations.size();
    }

    public boolean isEmpty() {
        return conversations.isEmpty();
    }

    /** Whether a selection is under way (something is checked). */
    public boolean isActive() {
        return !conversations.isEmpty();
    }

    public boolean isCabMode() {
        return isActive();
    }

    public boolean isSelectionMode() {
        return isActive();
    }

    public boolean contains(Conversation conversation) {
        return conversation != null && conversations.containsKey(conversation.id);
    }

    public Collection<Conversation> values() {
        return new ArrayList<>(conversations.values());
    }

    public void add(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        boolean wasEmpty = conversations.isEmpty();
        conversations.put(conversation.id, conversation);
        notifyChanged(wasEmpty);
    }

    public void putAll(ConversationSelectionSet other) {
        if (other == null || other.conversations.isEmpty()) {
            return;
        }
        boolean wasEmpty = conversations.isEmpty();
        conversations.putAll(other.conversations);
        notifyChanged(wasEmpty);
    }

    public void remove(Conversation conversation) {
        if (conversation != null && conversations.remove(conversation.id) != null) {
            notifyChanged(false);
        }
    }

    /** Checks the conversation when unchecked, unchecks it otherwise. */
    public void toggle(Conversation conversation) {
        if (contains(conversation)) {
            remove(conversation);
        } else {
            add(conversation);
        }
    }

    public void clear() {
        if (conversations.isEmpty()) {
            return;
        }
        conversations.clear();
        notifyChanged(false);
    }

    /** Ends the selection mode: nothing stays checked, and the observers hear that the set is empty. */
    public void exitSelection() {
        clear();
    }

    /** Asks the observers to put every conversation of their list in the set. */
    public void selectAll() {
        for (ConversationSetObserver observer : new ArrayList<>(observers)) {
            observer.onSetPopulated(this);
        }
    }

    public void deselectAll() {
        clear();
        for (ConversationSetObserver observer : new ArrayList<>(observers)) {
            observer.onSetChanged(this);
        }
    }

    private void notifyChanged(boolean wasEmpty) {
        for (ConversationSetObserver observer : new ArrayList<>(observers)) {
            if (conversations.isEmpty()) {
                observer.onSetEmpty();
                continue;
            }
            if (wasEmpty) {
                observer.onSetSelected(this);
            }
            observer.onSetDeleted(this);
        }
    }
}
