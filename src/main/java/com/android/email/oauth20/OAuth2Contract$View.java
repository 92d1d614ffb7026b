package com.android.email.oauth20;

import android.app.Activity;
import android.content.Intent;

/**
 * The "View" interacts with the UI and relays user actions
 * back to the "Presenter" via its reference.
 */
public interface OAuth2Contract$View {
    /**
     * The presenter sends 2 while loading and 3 on failure.
     */
    void showState(int state);

    void startActivityForResult2(Intent intent, int requestCode);

    /**
     * Read once in the presenter constructor and kept for dialogs and permission requests.
     */
    Activity getActivity();

    // user successfully authenticated, navigate to log-on complete screen
    void showConversationList(long accountId);

    void destroy();

    /** The sign-in flow of the view finished. */
    void onAuthComplete();

    /** The sign-in flow of the view failed. */
    void onAuthFailed();
}
