package com.hihonor.email.oauth.live;

import android.content.Context;
import android.net.Uri;

import com.android.email.oauth20.gmail.Configuration;

/**
 * Endpoints and parameter names of the Microsoft account OAuth 2.0 service. Every address the
 * sign-in code uses is built here from the app's sign-in setting: live_login_base, the base of the
 * authorization and token endpoints, and live_api_base, the base of the REST API that answers the
 * user info request.
 */
public final class Oauth {

    static final String CLIENT_ID = "client_id";
    static final String SCOPE = "scope";
    static final String RESPONSE_TYPE = "response_type";
    static final String REDIRECT_URI = "redirect_uri";
    static final String DISPLAY = "display";
    static final String GRANT_TYPE = "grant_type";
    static final String CODE = "code";
    static final String REFRESH_TOKEN = "refresh_token";
    static final String ACCESS_TOKEN = "access_token";
    static final String EXPIRES_IN = "expires_in";
    static final String ERROR = "error";
    static final String ERROR_DESCRIPTION = "error_description";

    private Oauth() {
    }

    private static String loginBase(Context context) {
        return Configuration.getInstance(context).getSetting("live_login_base", "");
    }

    static Uri getAuthorizeUri(Context context) {
        return Uri.parse(loginBase(context) + "/oauth20_authorize.srf");
    }

    static Uri getTokenUri(Context context) {
        return Uri.parse(loginBase(context) + "/oauth20_token.srf");
    }

    /**
     * The page the service sends the browser to with the code or error in its query. Native
     * clients registered with the service use its desktop page.
     */
    public static Uri getRedirectUri(Context context) {
        return Uri.parse(loginBase(context) + "/oauth20_desktop.srf");
    }

    static Uri getApiUri(Context context, String path) {
        return Uri.parse(Configuration.getInstance(context).getSetting("live_api_base", "") + "/" + path);
    }
}
