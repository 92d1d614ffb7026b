// Stand-in for Honor's animation scene library com.hihonor.hnanimscene.AnimScene: the animation
// parameters that the system theme defines per scene. This device's theme defines no scenes, so
// every parameter is missing and the caller keeps its own defaults.
package com.hihonor.hnanimscene;

import android.content.Context;

public class AnimScene {
    /** The type a parameter is read as. */
    public enum TypeValue {
        TYPE_FLOAT,
        TYPE_INT,
        TYPE_INTERPOLATOR
    }

    private final String sceneName;

    public AnimScene(Context context, String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * Reads parameter param of animation anim on target in this scene.
     */
    public Object a(String target, String anim, String param, TypeValue type)
            throws ParameterInvalidException {
        throw new ParameterInvalidException("no parameter " + sceneName + "/" + target + "/"
                + anim + "/" + param);
    }
}
