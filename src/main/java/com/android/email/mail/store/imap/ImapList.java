package com.android.email.mail.store.imap;

import java.util.ArrayList;

/**
 * A parenthesised (or bracketed) list of elements. Getters for a missing index or a wrong kind
 * give an empty list or string, so callers can chain them.
 */
public class ImapList extends ImapElement {
    public static final ImapList EMPTY = new ImapList();

    private final ArrayList<ImapElement> list = new ArrayList<>();

    void add(ImapElement element) {
        list.add(element);
    }

    @Override
    public final boolean isList() {
        return true;
    }

    @Override
    public final boolean isString() {
        return false;
    }

    public final int size() {
        return list.size();
    }

    public final boolean isEmpty() {
        return list.isEmpty();
    }

    public final ImapElement getElementOrNone(int index) {
        return index < list.size() ? list.get(index) : null;
    }

    public final ImapList getList(int index) {
        ImapElement element = getElementOrNone(index);
        return element != null && element.isList() ? (ImapList) element : EMPTY;
    }

    public final ImapString getString(int index) {
        ImapElement element = getElementOrNone(index);
        return element != null && element.isString() ? (ImapString) element : ImapString.EMPTY;
    }

    /** Whether the element at index is a string equal (ignoring case) to key. */
    public final boolean is(int index, String key) {
        return getString(index).is(key);
    }

    /** The element after the first string that equals key (ignoring case), or null. */
    public final ImapElement getKeyedElementOrNull(String key, boolean prefixMatch) {
        for (int i = 1; i < list.size(); i += 2) {
            ImapString name = getString(i - 1);
            if (prefixMatch ? name.startsWith(key) : name.is(key)) {
                return list.get(i);
            }
        }
        return null;
    }

    public final ImapList getKeyedListOrEmpty(String key) {
        ImapElement element = getKeyedElementOrNull(key, false);
        return element != null && element.isList() ? (ImapList) element : EMPTY;
    }

    public final ImapString getKeyedStringOrEmpty(String key, boolean prefixMatch) {
        ImapElement element = getKeyedElementOrNull(key, prefixMatch);
        return element != null && element.isString() ? (ImapString) element : ImapString.EMPTY;
    }

    public final ImapString getKeyedStringOrEmpty(String key) {
        return getKeyedStringOrEmpty(key, false);
    }

    /** Whether any string element of this list equals key, ignoring case. */
    public final boolean contains(String key) {
        for (int i = 0; i < list.size(); i++) {
            if (getString(i).is(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
