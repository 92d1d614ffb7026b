/*
 * Looks up the incoming server host for an address with one HTTP GET. The request URL is a
 * string-resource prefix plus the URL-encoded address and Protocol=ActiveSync. The authority of
 * the JSON reply's "Url" field becomes the address of a new HostAuth, and no other field is set.
 * Each failure path returns null.
 */
package com.android.email.oauth20;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2AutoDiscover {

    private String email;

    public OAuth2AutoDiscover(String email) {
        this.email = email;
    }

    /**
     * load request url from local resource
     *
     * @return request url
     */
    private String buildRequestUrl(final Context context) {
        final String office365RequestUri = TextUtils.isEmpty(email) ? null
                : new StringBuilder(HnUtils.getStringSafely(context, R.string.office365_request_uri_prefix))
                .append("?Email=").append(Uri.encode(email))
                .append("&Protocol=ActiveSync").toString();
        return office365RequestUri;
    }

    /**
     * load auto discover data from server and parse the data
     *
     * @return HostAuth of activeSync
     */
    public HostAuth autoDiscover(Context context) {
        LogUtils.authAccessNetwork("parseAutoDiscover");
        HttpURLConnection urlConnection = null;
        InputStream isReader = null;
        ByteArrayOutputStream dataArrayStream = null;

        try {
            // create http request
            URL url = new URL(buildRequestUrl(context));
            urlConnection = (HttpURLConnection) url.openConnection();
            // Both connect and read time out after 15000 milliseconds.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200 returns null without reading the body; the finally block
            // still disconnects.
            if (responseCode != 200) {
                LogUtils.e("OAuth2AutoDiscover", "commit->error responseCode=%s",
                        responseCode);
                return null;
            }

            // parse response data
            HostAuth recvAuth = new HostAuth();
            isReader = urlConnection.getInputStream();
            dataArrayStream = new ByteArrayOutputStream();
            final String encodeType = "UTF-8";
            final String urlKey = "Url";
            final int buffSize = 4096;
            byte buff[] = new byte[buffSize];
            int length = 0;
            // Reads the whole body in 4096-byte chunks before decoding it as UTF-8, so the JSON
            // parser sees the complete reply.
            while ((length = isReader.read(buff)) != -1) {
                dataArrayStream.write(buff, 0, length);
            }
            JSONObject deviceResponse = new JSONObject(dataArrayStream.toString(encodeType));
            // A missing "Url" key throws JSONException and a non-string value throws
            // ClassCastException; both end in null through the catch blocks.
            String url1 = (String) deviceResponse.get(urlKey);
            // 未获取到host，提前返回null
            if (TextUtils.isEmpty(url1)) {
                return null;
            }
            LogUtils.d("OAuth2AutoDiscover","parseAutoDiscover "+Uri.parse(url1).getAuthority());
            recvAuth.address = Uri.parse(url1).getAuthority();
            return recvAuth;
        } catch (JSONException | IOException e) {
            LogUtils.e("OAuth2AutoDiscover", "parseAutoDiscover->Exception e: " + e.getMessage());
        } catch (Exception e) {
            LogUtils.e("OAuth2AutoDiscover", "parseAutoDiscover Unknown exception");
        } finally {
            // Closes the stream, the buffer and the connection in that order; a failure while
            // closing is only logged.
            try {
                if (isReader != null) {
                    isReader.close();
                }
                if (dataArrayStream != null) {
                    dataArrayStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                LogUtils.w("OAuth2AutoDiscover","failed to close isReader " + e.getMessage());
            }
        }
        return null;
    }
}
