// Stand-in for Honor's UI library com.hihonor.hwfabengine.FloatingActionButtonAnimatorItem: how a
// floating action button's icon reacts to a press: the scale range, timing, and the images shown
// while it goes down and comes back up.
package com.hihonor.hwfabengine;

import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

import java.util.Map;

public class FloatingActionButtonAnimatorItem {
    Map<String, Drawable> animationDrawables;
    Interpolator interpolator;
    String upAnimationKey;
    String downAnimationKey;
    long duration;
    float minScale = 1.0f;
    float maxScale = 1.0f;

    public FloatingActionButtonAnimatorItem() {
    }

    public void setAnimationDrawables(Map<String, Drawable> animationDrawables) {
        this.animationDrawables = animationDrawables;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setUpAnimationKey(String key) {
        upAnimationKey = key;
    }

    public void setDownAnimationKey(String key) {
        downAnimationKey = key;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    Drawable getDrawable(String key) {
        return animationDrawables == null || key == null ? null : animationDrawables.get(key);
    }
}
