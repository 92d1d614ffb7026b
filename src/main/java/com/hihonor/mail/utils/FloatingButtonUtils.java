/*
 * Prepares a floating compose button: setupFloatingButton first raises its bottom margin when
 * collaboration is enabled, then installs an add icon with press animations.
 * createFloatingActionButtonDrawable wraps the base icon, attaches the animator item from
 * createAnimatorItem, and gives that item the drawable map from createAnimationDrawables. The map
 * keys and the up and down key strings set on the item are the same literals, so they must change
 * together.
 */
package com.hihonor.mail.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.android.mail.utils.LogUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.hwfabengine.FloatingActionButtonAnimatorItem;
import com.hihonor.hwfabengine.FloatingActionButtonDrawable;
import com.hihonor.uikit.hwfloatingactionbutton.widget.HwFloatingActionButton;

import java.util.HashMap;

public class FloatingButtonUtils {

    private FloatingButtonUtils() {
    }

    private static FloatingActionButtonDrawable createFloatingActionButtonDrawable(Context context) {
        FloatingActionButtonDrawable fabDrawable = new FloatingActionButtonDrawable(
                context, context.getDrawable(R.drawable.hwfab_add_item));
        FloatingActionButtonAnimatorItem animatorItem = createAnimatorItem();
        animatorItem.setAnimationDrawables(createAnimationDrawables(context));
        fabDrawable.setAnimatorItem(animatorItem);
        return fabDrawable;
    }

    private static FloatingActionButtonAnimatorItem createAnimatorItem() {
        FloatingActionButtonAnimatorItem animatorItem = new FloatingActionButtonAnimatorItem();
        // Control points (0.4, 0) and (0.2, 1) form the standard fast-out-slow-in easing curve.
        animatorItem.setInterpolator(new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
        animatorItem.setUpAnimationKey("upAnimation");
        animatorItem.setDownAnimationKey("downAnimation");
        animatorItem.setDuration(150);
        animatorItem.setMinScale(0.95f);
        animatorItem.setMaxScale(1.0f);
        return animatorItem;
    }

    private static HashMap<String, Drawable> createAnimationDrawables(Context context) {
        HashMap<String, Drawable> animationDrawables = new HashMap<>(2);
        // These keys equal the strings passed to setUpAnimationKey and setDownAnimationKey; rename
        // both places or neither.
        animationDrawables.put("downAnimation",
                context.getDrawable(R.drawable.hwfab_add_down_animation));
        animationDrawables.put("upAnimation",
                context.getDrawable(R.drawable.hwfab_add_up_animation));
        return animationDrawables;
    }

    public static void setupFloatingButton(HwFloatingActionButton button, Context context) {
        // Null arguments are logged and leave the button untouched.
        if (button == null || context == null) {
            LogUtils.info("ComposeButtonView", "button or context is null");
            return;
        }
        updateBottomMargin(button, context);
        button.setImageDrawable(createFloatingActionButtonDrawable(context));
    }

    private static void updateBottomMargin(HwFloatingActionButton button, Context context) {
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        // Only margin-capable layout params can hold a bottom margin; with any other params the
        // button stays where it is.
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            LogUtils.info("ComposeButtonView", "updateFloatingComposeButtonBottom is illegal.");
            return;
        }

        int extraBottomMargin = 0;
        if (HnUtility.isCollaborationEnabled()) {
            extraBottomMargin =
                    Utils.getBottomNavigationHeight(context.getResources());
        }

        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
        // Adds to the current margin instead of setting it, so each call on the same button raises
        // it again; with collaboration off the extra is 0 and nothing moves.
        margins.bottomMargin += extraBottomMargin;

        // Reassigning the params makes the view request a new layout with the changed margin.
        button.setLayoutParams(margins);
    }
}
