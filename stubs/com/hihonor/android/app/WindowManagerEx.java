// Stand-in for Honor's platform API com.hihonor.android.app.WindowManagerEx: window manager
// queries, answered from the framework's display manager.
package com.hihonor.android.app;

import android.graphics.Point;
import android.hardware.display.DisplayManagerGlobal;
import android.os.RemoteException;
import android.view.Display;

public class WindowManagerEx {
    private WindowManagerEx() {
    }

    /**
     * The full size in pixels of the display, as the window manager has it for the user.
     */
    public static void getDisplaySize(int displayId, int userId, Point outSize)
            throws RemoteException {
        Display display = DisplayManagerGlobal.getInstance().getRealDisplay(displayId);
        if (display == null) {
            throw new RemoteException("no display " + displayId);
        }
        display.getRealSize(outSize);
    }
}
