package com.hihonor.email.oauth.live;

import android.content.Context;
import android.net.Uri;

/**
 * Endpoints and parameter names of the Microsoft account OAuth 2.0 service. Every address the
 * sign-in code uses is built here from LOGIN_BASE and API_BASE.
 */
public final class Oauth {

    /** Base of the authorization and token endpoints. */
    static final String LOGIN_BASE = "https://login.live.com";

    /** Base of the REST API that answers the user info request. */
    static final String API_BASE = "https://apis.live.net/v5.0";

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

    static Uri getAuthorizeUri() {
        return Uri.parse(LOGIN_BASE + "/oauth20_authorize.srf");
    }

    static Uri getTokenUri() {
        return Uri.parse(LOGIN_BASE + "/oauth20_token.srf");
    }

    /**
     * The page the service sends the browser to with the code or error in its query. Native
     * clients registered with the service use its desktop page.
     */
    public static Uri getRedirectUri(Context context) {
        return Uri.parse(LOGIN_BASE + "/oauth20_desktop.srf");
    }

    static Uri getApiUri(String path) {
        return Uri.parse(API_BASE + "/" + path);
    }
}
