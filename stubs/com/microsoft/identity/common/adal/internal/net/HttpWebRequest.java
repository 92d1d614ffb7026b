// Stand-in for the Microsoft identity common library (used by the ADAL sign-in library), class
// com.microsoft.identity.common.adal.internal.net.HttpWebRequest: only its check that the device
// can reach the network is needed here.
package com.microsoft.identity.common.adal.internal.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.microsoft.identity.common.exception.ClientException;

public class HttpWebRequest {
    private HttpWebRequest() {
    }

    /**
     * Throws unless the device has a network connection. With checkPowerOptimization, a device
     * in doze mode that does not exempt this app counts as having none.
     */
    public static void f(Context context, boolean checkPowerOptimization) throws ClientException {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return;
        }
        if (checkPowerOptimization) {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (power != null && power.isDeviceIdleMode()
                    && !power.isIgnoringBatteryOptimizations(context.getPackageName())) {
                throw new ClientException("device_network_not_available_doze_mode",
                        "Device is in doze mode and the app is not exempt from it");
            }
        }
        throw new ClientException("device_network_not_available", "No network connection");
    }
}
