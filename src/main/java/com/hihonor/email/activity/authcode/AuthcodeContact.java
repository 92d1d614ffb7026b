/*
 * Defines the view callbacks that receive the authorization-code login outcome.
 */
package com.hihonor.email.activity.authcode;

public class AuthcodeContact {
    interface View {
        void onAccountCreated(long accountId);

        void onError(int resultCode);
    }
}
