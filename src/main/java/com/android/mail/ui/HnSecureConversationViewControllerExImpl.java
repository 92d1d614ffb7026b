/*
 * Adds S/MIME certificate handling to the secure conversation view. onCreateView binds the
 * certificate views and registers this object as their click listener. renderMessage records the
 * current message and its signed flag. renderBody may hide the web view behind a not-fully-synced
 * warning. Clicks on the bound views start the certificate display or install screens. Whether
 * S/MIME is enabled is captured once in the constructor, so later changes are ignored.
 * onCreateView must run before the warning view is used, and renderMessage and setCallback must
 * run before certificate actions.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.android.email.activity.DisplaySignCertActivity;
import com.android.email.activity.setup.SecureSettingsActivity;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.mail.browse.ConversationMessage;
import com.android.mail.browse.MessageHeaderView;
import com.android.mail.utils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.Optional;

public class HnSecureConversationViewControllerExImpl extends HnSecureConversationViewControllerEx
        implements View.OnClickListener {
    private static final String TAG = "HnSecureConversationViewControllerExImpl";

    /**
     * Intent extra keys that checkCertEvent fills for the certificate display screen.
     */
    public static final String LOCAL_TRUST = "localTrust";
    public static final String MESSAGE_ID = "messageId";

    private static final int MODE_HEX = 16;

    /**
     * Set through setCallback; the certificate actions read the fragment from it without a null
     * check, so it must be set before any click.
     */
    private SecureConversationViewControllerCallbacks mCallbacks;

    /**
     * The message last passed to renderMessage; its id and account URI feed the certificate
     * screens.
     */
    private ConversationMessage mMessage;

    /**
     * Signed state of the last rendered message, read by updateCertMenuItem; false until the first
     * render.
     */
    private boolean mIsSigned;
    private boolean mIsSmimeEnabled;

    private HwTextView mDisplayCert;
    private HwTextView mInstallCert;
    private HwTextView mDisplayEmailType;
    // syncNotCom warning view
    private HwTextView mSyncNotComView;
    private LinearLayout mLinearLayoutDisplay;
    private LinearLayout mLinearLayoutInstall;

    public HnSecureConversationViewControllerExImpl() {
        // Snapshot of the S/MIME switch used by every method of this object.
        mIsSmimeEnabled = SmimeUtilities.isHnSmimeEnabled();
    }

    /**
     * Parses the last path segment of the message's account URI; a non-numeric or null segment gives -1.
     */
    private long getAccountId() {
        long accountId = -1L;
        try {
            // Example: an account URI ending in "/5" gives 5.
            accountId = Long.parseLong(mMessage.accountUri.getLastPathSegment());
        } catch (NumberFormatException e) {
            LogUtils.infoIfEnabled(TAG, "getAccountId -> parse id error:" + e.getMessage());
        }
        return accountId;
    }

    private void installCert() {
        LogUtils.infoIfEnabled(TAG, "install cert called");
        Fragment fragment = mCallbacks.getFragment();
        // If the fragment is detached and has no activity, nothing is started.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        final Optional<Intent> accountIntent = SecureSettingsActivity.createAccountIntent(activity, getAccountId());
        // When no account intent can be built, the request is silently dropped.
        if (accountIntent.isPresent()) {
            try {
                // Started from the activity rather than the fragment, so the result reaches the
                // activity's onActivityResult with REQUEST_INSTALL_CERT.
                activity.startActivityForResult(accountIntent.get(), REQUEST_INSTALL_CERT);
            } catch (ActivityNotFoundException ex) {
                LogUtils.error(TAG, "could not found activity");
            }
        }
    }

    private boolean isLocalTrust() {
        if (mCallbacks == null || mCallbacks.getFragment() == null) {
            return false;
        }
        // Only a SecureConversationViewFragment carries the local-trust setting; any other
        // fragment gives false.
        if (mCallbacks.getFragment() instanceof SecureConversationViewFragment) {
            return ((SecureConversationViewFragment) mCallbacks.getFragment())
                    .isLocalTrustEnabled();
        }
        return false;
    }

    private void showSyncNotComView(SecureConversationViewController webViewController,
            boolean show) {
        // Showing hides the progress indicator first, then reveals the warning and hides the web
        // view.
        if (show) {
            webViewController.hideProgress();
            mSyncNotComView.setVisibility(View.VISIBLE);
            webViewController.setWebViewVisible(false);
        } else {
            // Hiding acts only when the warning is currently visible, so repeated calls with false
            // do not keep re-showing the web view.
            if (mSyncNotComView.getVisibility() == View.VISIBLE) {
                mSyncNotComView.setVisibility(View.GONE);
                webViewController.setWebViewVisible(true);
                if (webViewController.getMessage() != null) {
                    LogUtils.infoFormatIfEnabled(TAG, "hide syncNotComView msg:%s",
                            webViewController.getMessage());
                } else {
                    LogUtils.infoIfEnabled(TAG, "hide syncNotComView msg is null");
                }
            }
        }
    }

    @Override
    public void changeSyncNotComViewVisible(boolean visible){
        // Unlike showSyncNotComView, this leaves the web view untouched and needs onCreateView to
        // have bound the view with S/MIME on.
        mSyncNotComView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void checkCertEvent() {
        if (mIsSmimeEnabled && mMessage != null) {
            // Uses the callback's fragment directly, so the callback and fragment must both be
            // present.
            Fragment fragment = mCallbacks.getFragment();

            try {
                Activity activity = fragment.getActivity();
                Intent i = new Intent(activity, DisplaySignCertActivity.class);
                i.putExtra(MESSAGE_ID, mMessage.id);
                // Local trust is read at click time, not when the message was rendered.
                i.putExtra(LOCAL_TRUST, isLocalTrust());

                // Started from the fragment, so the result returns to the fragment's
                // onActivityResult with REQUEST_DISPLAY_CERT.
                fragment.startActivityForResult(i, REQUEST_DISPLAY_CERT);
            } catch (ActivityNotFoundException ex) {
                LogUtils.error(TAG, "display cert->" + ex);
            }
        }
    }

    @Override
    public HwTextView getDisplayEmailTypeView() {
        // Null when S/MIME is off, matching onCreateView, which binds no views in that case.
        if (!mIsSmimeEnabled) {
            return null;
        }
        return mDisplayEmailType;
    }

    @Override
    public LinearLayout getLinearLayout(boolean display) {
        if (!mIsSmimeEnabled) {
            return null;
        }
        // true selects the display container and false selects the install container.
        return display ? mLinearLayoutDisplay : mLinearLayoutInstall;
    }

    @Override
    public void onClick(View v){
        // Only the display and install certificate ids are handled; clicks from any other view are
        // ignored.
        int id = v.getId();
        if (id == R.id.display_cert) {
            checkCertEvent();
        } else if (id == R.id.install_cert) {
            installCert();
        }
    }

    @Override
    public void onCreateView(View v) {
        // With S/MIME off, every view field stays null.
        if (!mIsSmimeEnabled) {
            return;
        }
        mDisplayEmailType = v.findViewById(R.id.display_email_type);
        mSyncNotComView = v.findViewById(R.id.display_email_not_sync_complete_warn);
        mDisplayCert = v.findViewById(R.id.display_cert);
        mInstallCert = v.findViewById(R.id.install_cert);
        mLinearLayoutDisplay = v.findViewById(R.id.display_cert_container);
        mLinearLayoutInstall = v.findViewById(R.id.install_cert_container);
        // Both buttons route to onClick above.
        mDisplayCert.setOnClickListener(this);
        mInstallCert.setOnClickListener(this);
    }

    @Override
    public boolean renderBody(Context context, SecureConversationViewController controller,
            ConversationMessage msg, long accountId) {
        if (!mIsSmimeEnabled) {
            return true;
        }
        // The protocol is looked up on every render.
        String accountProtocol = HnUtils.getAccountProtocolById(context, accountId);

        // Only messages with a positive flags value are checked; others render normally without
        // touching the warning.
        if (msg != null && msg.flags > 0) {
            // Example: an IMAP message with flags 2 and loadState 0 shows the warning and returns
            // false, so the body is not rendered.
            if ("imap".equals(accountProtocol)) {//on imap directly
                // sync state 1 means the message is fully synced
                if (msg.loadState != 1) {
                    showSyncNotComView(controller, true);
                    return false;
                }
            } else if ("eas".equals(accountProtocol)) {//on exchange
                // For Exchange, a message id still present in the sync-count map is treated as not
                // fully fetched.
                if (HnUtils.getAccountSyncCounts().containsKey(msg.getId())) {
                    showSyncNotComView(controller, true);
                    LogUtils.infoIfEnabled(TAG, "fetchEasMessage failed, so return");
                    return false;
                }
            } else {
                // Other protocols return without hiding a warning that may still be showing.
                LogUtils.infoIfEnabled(TAG, "do nothing");
                return true;
            }
            // Reached for a fully loaded IMAP message or an Exchange message absent from the map;
            // hides the warning if it is visible.
            showSyncNotComView(controller, false);
        }

        return true;
    }

    @Override
    public void renderMessage(Context context, ConversationMessage msg,
            MessageHeaderView headerSubjectView, ConversationViewProgressController controller, long accountId) {
        // On this early return, mMessage and mIsSigned keep their values from the previous render.
        if (!mIsSmimeEnabled || msg == null || headerSubjectView == null) {
            return;
        }
        mMessage = msg;
        headerSubjectView.showSignOrEncryptStatus(msg.flags);
        // Example: flags 2 or 3 marks the message signed, which updateCertMenuItem uses to show
        // the check-certificate item.
        mIsSigned = (msg.flags & 2) != 0;
        // For a flagged Exchange message that is not fully loaded, bodyLoaded is cleared on the
        // caller's own message object.
        if (msg.loadState != 1 && msg.flags > 0
                && "eas".equals(HnUtils.getAccountProtocolById(context, accountId))) {
            msg.bodyLoaded = false;
        }
    }

    @Override
    public void setCallback(SecureConversationViewControllerCallbacks Callbacks) {
        // Replaces any earlier callback; null is stored as given.
        mCallbacks = Callbacks;
    }

    @Override
    public void updateCertMenuItem(Menu menu) {
        if (!mIsSmimeEnabled || menu == null) {
            return;
        }
        MenuItem checkCert = menu.findItem(R.id.check_cert);
        // The item may be missing from this menu, in which case nothing changes.
        if (checkCert != null) {
            checkCert.setVisible(mIsSigned);
        }
    }
}
