// Stand-in for Honor's platform API com.hihonor.android.os.SystemPropertiesEx: reads system
// properties through the framework. The vendor properties are not set on this device, so their
// queries give the default.
package com.hihonor.android.os;

import android.os.SystemProperties;

public class SystemPropertiesEx {
    private SystemPropertiesEx() {
    }

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
