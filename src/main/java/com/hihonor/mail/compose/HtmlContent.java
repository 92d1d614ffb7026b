package com.hihonor.mail.compose;

import java.util.ArrayList;
import java.util.List;

/**
 * Not synchronized itself. EditableWebView locks on the instance and also uses it as the wait
 * monitor for getHtml.
 */
public class HtmlContent {
    /** current html. */
    private String html;

    /** Whether the html content is ready. */
    private boolean ready;

    /** A list of listeners. */
    private List<ContentListener> listeners;


    public HtmlContent() {
        html = null;
        ready = false;
        listeners = new ArrayList<>();
    }

    /**
     * Add a listener to the listeners.
     *
     * @param listener
     *            a listener to add.
     */
    public void addListener(ContentListener listener) {
        // Duplicates are allowed, and each copy is notified.
        listeners.add(listener);
    }

    public String getHtml() {
        return html;
    }

    /**
     * Whether the html content is ready.
     *
     * @return true if ready
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Send a notice of change to all listeners.
     */
    public void notifyListeners() {
        // Listeners must not add or remove listeners during the callback. The list is iterated
        // directly, so that would throw ConcurrentModificationException.
        for(ContentListener listener : listeners) {
            listener.onContentChanged();
        }
    }

    /**
     * Remove a listener from the listeners.
     *
     * @param listener
     *            the listener to remove.
     */
    public void removeListener(ContentListener listener) {
        // Removes only the first equal entry.
        listeners.remove(listener);
    }

    /**
     * Sets the current html.
     *
     * @param html
     *            html string.
     */
    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * Sets whether the html content is ready.
     *
     * @param isReady
     *            the ready state
     */
    public void setReady(boolean isReady) {
        this.ready = isReady;
    }
}
