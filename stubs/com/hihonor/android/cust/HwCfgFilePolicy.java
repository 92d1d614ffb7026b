// Stand-in for Honor's platform API com.hihonor.android.cust.HwCfgFilePolicy: finds a
// carrier/region customisation file in the system's customisation directories. This device
// carries no customisation directories, so no file is found.
package com.hihonor.android.cust;

import java.io.File;

public class HwCfgFilePolicy {
    private HwCfgFilePolicy() {
    }

    public static File getCfgFile(String fileName, int type) {
        return null;
    }
}
