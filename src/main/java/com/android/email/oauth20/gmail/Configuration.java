package com.android.email.oauth20.gmail;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

/**
 * The Gmail sign-in settings used by AppAuth: client ID, redirect URI, OpenID discovery document
 * and scopes. A hash of the last acknowledged settings is kept in preferences so a changed
 * configuration can be detected and the saved auth state dropped.
 */
public final class Configuration {
    private static final String PREFS_NAME = "gmail_oauth_config";
    private static final String KEY_LAST_HASH = "lastHash";
    private static final String CLIENT_ID = "hihonor-email-android.apps.googleusercontent.com";
    private static final String DISCOVERY_URI =
            "https://accounts.google.com/.well-known/openid-configuration";
    private static final String REDIRECT_PATH = ":/oauth2redirect";
    private static final String SCOPES = "openid email profile https://mail.google.com/";

    private static Configuration sInstance;

    private final SharedPreferences prefs;
    private final Uri redirectUri;
    private final Uri discoveryUri;

    private Configuration(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        redirectUri = Uri.parse(context.getPackageName() + REDIRECT_PATH);
        discoveryUri = Uri.parse(DISCOVERY_URI);
    }

    /** Returns the shared configuration, created with the application context on first use. */
    public static synchronized Configuration getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new Configuration(context.getApplicationContext());
        }
        return sInstance;
    }

    @Nullable
    public String getStaticClientId() {
        return TextUtils.isEmpty(CLIENT_ID) ? null : CLIENT_ID;
    }

    @NonNull
    public Uri getRedirectUri() {
        return redirectUri;
    }

    @NonNull
    public Uri getDiscoveryUri() {
        return discoveryUri;
    }

    @NonNull
    public String getScopes() {
        return SCOPES;
    }

    @NonNull
    public ConnectionBuilder getConnectionBuilder() {
        return DefaultConnectionBuilder.INSTANCE;
    }

    /** A client ID, a redirect URI with a scheme and an https discovery document are required. */
    public boolean isValid() {
        return getStaticClientId() != null && !TextUtils.isEmpty(redirectUri.getScheme())
                && "https".equals(discoveryUri.getScheme());
    }

    public boolean hasConfigurationChanged() {
        return !configHash().equals(prefs.getString(KEY_LAST_HASH, null));
    }

    /** Remembers the current settings as seen, so hasConfigurationChanged is false until they change. */
    public void acknowledgeChange() {
        prefs.edit().putString(KEY_LAST_HASH, configHash()).apply();
    }

    private String configHash() {
        return Integer.toHexString((CLIENT_ID + '|' + redirectUri + '|' + discoveryUri + '|' + SCOPES)
                .hashCode());
    }

    /** Reads the whole stream as UTF-8 text. */
    public String readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = stream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
