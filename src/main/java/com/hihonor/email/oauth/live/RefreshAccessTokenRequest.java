package com.hihonor.email.oauth.live;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Trades a refresh token for a new access token at the token endpoint.
 */
public class RefreshAccessTokenRequest {

    private final Context context;

    private final HttpClient httpClient;

    private final String clientId;

    private final String refreshToken;

    private final String scope;

    public RefreshAccessTokenRequest(Context context, HttpClient httpClient, String clientId,
            String refreshToken, String scope) {
        this.context = context;
        this.httpClient = httpClient;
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
        return postTokenRequest(httpClient, params);
    }

    /**
     * Sends form parameters to the token endpoint and reads the JSON reply, whatever the HTTP
     * status: the service reports errors such as invalid_grant with status 400 and a JSON body.
     */
    static TokenResponse postTokenRequest(HttpClient httpClient, List<NameValuePair> params)
            throws LiveAuthException, IOException {
        HttpPost post = new HttpPost(Oauth.getTokenUri().toString());
        post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
        HttpResponse response = httpClient.execute(post);
        if (response.getEntity() == null) {
            throw new LiveAuthException("empty token reply, HTTP " + response.getStatusLine().getStatusCode());
        }
        String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        return new TokenResponse(TokenMessage.parse(body));
    }
}
