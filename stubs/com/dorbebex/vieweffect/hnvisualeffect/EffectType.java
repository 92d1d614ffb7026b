// Stand-in for Honor's visual effect library class com.dorbebex.vieweffect.hnvisualeffect.EffectType:
// the layers of a visual effect, as bits of one int.
package com.dorbebex.vieweffect.hnvisualeffect;

public class EffectType {
    public static final int SHADOW = 1;
    public static final int GRADIENT = 1 << 1;
    public static final int OVAL = 1 << 2;

    private EffectType() {
    }

    public static boolean isShadowEnabled(int effectType) {
        return (effectType & SHADOW) != 0;
    }

    public static boolean isGradientEnabled(int effectType) {
        return (effectType & GRADIENT) != 0;
    }

    public static boolean isOvalEnabled(int effectType) {
        return (effectType & OVAL) != 0;
    }
}
