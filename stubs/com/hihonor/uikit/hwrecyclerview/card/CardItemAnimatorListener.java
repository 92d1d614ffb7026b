// Stand-in for Honor's UI kit CardItemAnimatorListener: told by HnCardDefaultItemAnimator when a card animation is
// over.
package com.hihonor.uikit.hwrecyclerview.card;

public interface CardItemAnimatorListener {
    /** Called when a card animation ends; isCancelled tells whether it was cut short. */
    void onCardAnimFinished(boolean isCancelled);
}
