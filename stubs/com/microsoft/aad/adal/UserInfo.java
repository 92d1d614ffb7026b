// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.UserInfo: the signed-in user, read from the id token.
package com.microsoft.aad.adal;

public class UserInfo {
    private final String userId;
    private final String displayableId;

    UserInfo(String userId, String displayableId) {
        this.userId = userId;
        this.displayableId = displayableId;
    }

    /** The directory's unique id of the user. */
    public String getUserId() {
        return userId;
    }
}
