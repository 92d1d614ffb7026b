// Stand-in for Honor's platform API com.hihonor.android.drm.DrmStoreEx: DRM constants beyond
// android.drm.DrmStore.
package com.hihonor.android.drm;

public class DrmStoreEx {
    private DrmStoreEx() {
    }

    /** Object types; the first four are android.drm.DrmStore.DrmObjectType's. */
    public static class DrmObjectType {
        public static final int UNKNOWN = 0;
        public static final int CONTENT = 1;
        /** Content whose rights object is delivered separately, so it may be forwarded. */
        public static final int DRM_SEPARATE_DELIVERY = 4;
    }
}
