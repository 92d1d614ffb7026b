package com.android.email.oauth20.gmail;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

/**
 * The app's sign-in setting: res/raw/auth_config.json, whose keys the same file in the app's files
 * directory overrides (the start points them at this machine there). It holds the Gmail sign-in
 * settings used by AppAuth (client ID, OpenID discovery document, scopes), the Microsoft and
 * NetEase endpoints and the providers' mail servers. A hash of the last acknowledged Gmail
 * settings is kept in preferences so a changed configuration can be detected and the saved auth
 * state dropped.
 */
public final class Configuration {
    private static final String PREFS_NAME = "gmail_oauth_config";
    private static final String KEY_LAST_HASH = "lastHash";
    private static final String CONFIG_FILE = "auth_config.json";
    private static final String REDIRECT_PATH = ":/oauth2redirect";
    private static final String SCOPES = "openid email profile https://mail.google.com/";

    private static Configuration sInstance;

    private final JSONObject settings;
    private final String clientId;
    private final SharedPreferences prefs;
    private final Uri redirectUri;
    private final Uri discoveryUri;

    private Configuration(Context context) {
        settings = load(context);
        clientId = settings.optString("client_id");
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        redirectUri = Uri.parse(context.getPackageName() + REDIRECT_PATH);
        discoveryUri = Uri.parse(settings.optString("discovery_uri"));
    }

    /** The shipped setting with the keys of files/auth_config.json, when there is one, over it. */
    private JSONObject load(Context context) {
        try (InputStream shipped = context.getResources().openRawResource(R.raw.auth_config)) {
            JSONObject json = new JSONObject(readStream(shipped));
            File local = new File(context.getFilesDir(), CONFIG_FILE);
            if (local.exists()) {
                try (InputStream in = new FileInputStream(local)) {
                    JSONObject override = new JSONObject(readStream(in));
                    for (Iterator<String> keys = override.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        json.put(key, override.get(key));
                    }
                }
            }
            return json;
        } catch (IOException | JSONException e) {
            LogUtils.w("appauth->Configuration", "unreadable sign-in setting: " + e);
            return new JSONObject();
        }
    }

    /** A value of the setting, or the fallback when the setting has none. */
    public String getSetting(String key, String fallback) {
        return settings.optString(key, fallback);
    }

    /** A value of the setting with the domain put in for its %s, e.g. "imap.%s" for "163.com". */
    public String formatSetting(String key, Object... args) {
        return String.format(Locale.ENGLISH, settings.optString(key), args);
    }

    /** Host of a mail server of the setting, given as e.g. "imap+ssl://imap.gmail.com:993". */
    public String getServerHost(String key) {
        return Uri.parse(settings.optString(key)).getHost();
    }

    public int getServerPort(String key) {
        return Uri.parse(settings.optString(key)).getPort();
    }

    /** The HostAuth security flags of the server's scheme: "+ssl" 1, "+tls" 2, plain 0. */
    public int getServerFlags(String key) {
        String scheme = Uri.parse(settings.optString(key)).getScheme();
        return scheme == null ? 0 : scheme.endsWith("+ssl") ? 1 : scheme.endsWith("+tls") ? 2 : 0;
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
        return TextUtils.isEmpty(clientId) ? null : clientId;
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
        // AppAuth's default builder refuses http; the setting allows it for a sign-in service on
        // this machine.
        return settings.optBoolean("https_required", true) ? DefaultConnectionBuilder.INSTANCE
                : uri -> (java.net.HttpURLConnection) new java.net.URL(uri.toString()).openConnection();
    }

    /**
     * A client ID, a redirect URI with a scheme and a discovery document are required; the latter
     * over https unless the setting's https_required is false.
     */
    public boolean isValid() {
        return getStaticClientId() != null && !TextUtils.isEmpty(redirectUri.getScheme())
                && ("https".equals(discoveryUri.getScheme()) || !settings.optBoolean("https_required", true));
    }

    public boolean hasConfigurationChanged() {
        return !configHash().equals(prefs.getString(KEY_LAST_HASH, null));
    }

    /** Remembers the current settings as seen, so hasConfigurationChanged is false until they change. */
    public void acknowledgeChange() {
        prefs.edit().putString(KEY_LAST_HASH, configHash()).apply();
    }

    private String configHash() {
        return Integer.toHexString((clientId + '|' + redirectUri + '|' + discoveryUri + '|' + SCOPES)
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
