package com.hihonor.email.oauth.live;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Trades a refresh token for a new access token at the token endpoint. Requests go through the
 * platform's HttpURLConnection: the Apache client that callers may hand in clashes with the
 * platform's own Apache classes, so it is not used.
 */
public class RefreshAccessTokenRequest {

    private final Context context;

    private final String clientId;

    private final String refreshToken;

    private final String scope;

    public RefreshAccessTokenRequest(Context context, HttpClient httpClient, String clientId,
            String refreshToken, String scope) {
        this.context = context;
        this.clientId = clientId;
        this.refreshToken = refreshToken;
        this.scope = scope;
    }

    /**
     * Posts the request. An error reply of the service still comes back as a TokenResponse.
     *
     * @throws LiveAuthException if the reply body is not JSON
     * @throws IOException if the connection fails
     */
    public LiveResponse execute() throws LiveAuthException, IOException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(Oauth.CLIENT_ID, clientId));
        params.add(new BasicNameValuePair(Oauth.GRANT_TYPE, Oauth.REFRESH_TOKEN));
        params.add(new BasicNameValuePair(Oauth.REFRESH_TOKEN, refreshToken));
        params.add(new BasicNameValuePair(Oauth.SCOPE, scope));
        params.add(new BasicNameValuePair(Oauth.REDIRECT_URI, Oauth.getRedirectUri(context).toString()));
        return postTokenRequest(context, params);
    }

    /**
     * Sends form parameters to the token endpoint and reads the JSON reply, whatever the HTTP
     * status: the service reports errors such as invalid_grant with status 400 and a JSON body.
     */
    static TokenResponse postTokenRequest(Context context, List<NameValuePair> params)
            throws LiveAuthException, IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair param : params) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Oauth.getTokenUri(context).toString())
                .openConnection();
        String body;
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            body = readBody(connection);
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
        if (body.isEmpty()) {
            throw new LiveAuthException("empty token reply, HTTP " + connection.getResponseCode());
        }
        return new TokenResponse(TokenMessage.parse(body));
    }

    /** The reply body, from the error stream for an error status; "" when there is none. */
    static String readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(out);
            }
        }
        connection.disconnect();
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
