/*
 * Runs HttpWebRequest.f on the context and turns any ClientException it throws into an
 * AuthenticationException, with the ADALError chosen from the exception's code string.
 */
package com.microsoft.aad.adal;

import android.content.Context;

import com.microsoft.identity.common.adal.internal.net.HttpWebRequest;
import com.microsoft.identity.common.exception.ClientException;

/**
 * Utility to check the network connection.
 */
class HttpUtil {

    static void a(final Context context) throws AuthenticationException {
        try {
            HttpWebRequest.f(context, false);
        } catch (ClientException exception) {
            final String errorCode = exception.i();
            final String msg = exception.getMessage();
            final ADALError errorToThrow;
            // Only the doze-mode code gets the power-optimization error; the plain unavailable
            // code and any other code both become DEVICE_CONNECTION_IS_NOT_AVAILABLE, and an
            // unknown code is also passed to Logger.B.
            switch (errorCode) {
                case "device_network_not_available_doze_mode":
                    errorToThrow = ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION;
                    break;
                case "device_network_not_available":
                    errorToThrow = ADALError.DEVICE_CONNECTION_IS_NOT_AVAILABLE;
                    break;
                default:
                    errorToThrow = ADALError.DEVICE_CONNECTION_IS_NOT_AVAILABLE;
                    com.microsoft.identity.common.internal.logging.Logger.B("HttpUtil", "Unrecognized error code: " + errorCode);
            }
            throw new AuthenticationException(errorToThrow, msg);
        }
    }
}
