// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.TokenCacheItem: the tokens of one user for one resource and client.
package com.microsoft.aad.adal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class TokenCacheItem {
    String authority;
    String resource;
    String clientId;
    String accessToken;
    String refreshToken;
    String idToken;
    Date expiresOn;
    String userId;
    String displayableId;

    /**
     * In this stub the constructor is package-private and the fields have no accessors, while
     * ADAL's TokenCacheItem has a public no-argument constructor with public getters and setters.
     */
    TokenCacheItem() {
    }

    static String key(String authority, String resource, String clientId, String userId) {
        return authority + "$" + resource + "$" + clientId + "$" + userId;
    }

    String key() {
        return key(authority, resource, clientId, userId);
    }

    AuthenticationResult toResult() {
        return new AuthenticationResult(accessToken, refreshToken, idToken, expiresOn,
                new UserInfo(userId, displayableId));
    }

    String toJson() throws JSONException {
        return new JSONObject()
                .put("authority", authority)
                .put("resource", resource)
                .put("clientId", clientId)
                .put("accessToken", accessToken)
                .put("refreshToken", refreshToken)
                .put("idToken", idToken)
                .put("expiresOn", expiresOn == null ? 0L : expiresOn.getTime())
                .put("userId", userId)
                .put("displayableId", displayableId)
                .toString();
    }

    static TokenCacheItem fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        TokenCacheItem item = new TokenCacheItem();
        item.authority = object.optString("authority", null);
        item.resource = object.optString("resource", null);
        item.clientId = object.optString("clientId", null);
        item.accessToken = object.optString("accessToken", null);
        item.refreshToken = object.optString("refreshToken", null);
        item.idToken = object.optString("idToken", null);
        long expires = object.optLong("expiresOn", 0L);
        item.expiresOn = expires == 0L ? null : new Date(expires);
        item.userId = object.optString("userId", null);
        item.displayableId = object.optString("displayableId", null);
        return item;
    }
}
