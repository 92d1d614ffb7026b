// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.ADALError: the reasons a token request fails.
package com.microsoft.aad.adal;

/**
 * ADAL's own enum lists many more error codes, and this stub keeps only these nine.
 */
public enum ADALError {
    AUTH_FAILED("Authorization failed"),
    AUTH_FAILED_CANCELLED("The user cancelled the authorization request"),
    AUTH_FAILED_NO_TOKEN("The required resource bearer token is not in the result"),
    AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED("Refresh token request failed and prompt is not allowed"),
    DEVICE_CONNECTION_IS_NOT_AVAILABLE("Connection is not available"),
    NO_NETWORK_CONNECTION_POWER_OPTIMIZATION(
            "Device is in doze mode or the app is in standby, so there is no network"),
    DEVELOPER_ACTIVITY_IS_NOT_RESOLVED("No activity can show the sign-in page"),
    SERVER_ERROR("The token endpoint answered with an error"),
    SERVER_INVALID_JSON_RESPONSE("The token endpoint's answer is not valid JSON");

    private final String description;

    ADALError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
