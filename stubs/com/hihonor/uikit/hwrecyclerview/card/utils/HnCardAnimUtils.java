// Stand-in for Honor's UI kit HnCardAnimUtils: the animations of a list item picked up for dragging (it grows a
// little) and put down again (it shrinks back).
package com.hihonor.uikit.hwrecyclerview.card.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

public final class HnCardAnimUtils {
    private static final float SELECT_SCALE = 1.05f;
    private static final long SELECT_DURATION_MS = 150L;
    private static final long RECOVER_DURATION_MS = 250L;

    private HnCardAnimUtils() {
    }

    /** The pick-up animation of an item of a plain list. */
    public static AnimatorSet getOrdinarySelectAnim(View view) {
        return scaleTo(view, SELECT_SCALE, SELECT_DURATION_MS);
    }

    /** The put-down animation of an item of a plain list. */
    public static AnimatorSet getOrdinaryRecoverAnim(View view) {
        return scaleTo(view, 1f, RECOVER_DURATION_MS);
    }

    /** The pick-up animation of a card. */
    public static AnimatorSet getNormalSelectAnim(View view) {
        return scaleTo(view, SELECT_SCALE, SELECT_DURATION_MS);
    }

    /** The put-down animation of a card of the given card type; every type shrinks back the same way. */
    public static AnimatorSet getNormalRecoverAnim(View view, int cardType) {
        return scaleTo(view, 1f, RECOVER_DURATION_MS);
    }

    /** The put-down animation of a card that is a group on its own. */
    public static AnimatorSet getSingleCardGroupRecoverAnim(View view) {
        return scaleTo(view, 1f, RECOVER_DURATION_MS);
    }

    private static AnimatorSet scaleTo(View view, float scale, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, view.getScaleX(), scale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, view.getScaleY(), scale));
        set.setDuration(duration);
        set.setInterpolator(new PathInterpolator(0.2f, 0f, 0.2f, 1f));
        return set;
    }
}
