// Stand-in for Honor's platform API com.hihonor.android.app.GtaPkgNameConstant: package names
// of the system apps.
package com.hihonor.android.app;

public class GtaPkgNameConstant {
    public static final String GTA_PACKAGE_NAME_MUSIC = "com.android.music";

    private GtaPkgNameConstant() {
    }
}
