/*
 * Shows sign and encrypt toggle icons for the message being composed and derives their state from
 * the account, the draft and the certificates present in KeyChain. setAccount reads flag bits and
 * certificate aliases from the account, then calls refreshState. refreshState applies either the
 * draft rules or the new-message defaults and redraws both icons. On each resume, LoadCertTask
 * checks the aliases against KeyChain in the background and refreshes when the result differs.
 * Taps toggle a flag and notify the hosting MessageCompose, and the toggles, account and message
 * id survive recreation through the saved-state bundle.
 */
package com.hihonor.email.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.email.security.SmimePolicies;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import java.security.cert.X509Certificate;

/**
 * Fragment that handle Smime Sign and encrypt UI
 */

public class MessageComposeSmimeFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = "MessageComposeSmimeFragment";

    public interface Callback  {
        public void encUpdateUi();
    }
    /**
     * These keys pair onSaveInstanceState with the restore in onCreateView, so both sides must use
     * the same constants.
     */
    private static final String ACCOUNT = "ACCOUNT";
    private static final String MESS_ID = "MESSGE_ID";
    private static final String SIGN_STATE = "SIGN_STATE";
    private static final String ENC_STATE = "ENC_STATE";
    /**
     * Whether smime certificate is force to be encrypt
     */
    private boolean forceEncrypt = false;

    /**
     * if has sign certificate
     */
    boolean hasSignCert = false;

    /**
     * if has encrypt certificate
     */
    boolean hasEncryptCert = false;

    /**
     * certificate state
     * bit 0: whether it has sign cert
     * bit 1: whether it has encrypt cert
     */
    int certState;

    /**
     * whether is sign by default, if default is signed, use default certificate
     */
    private boolean signByDefault = false;

    /**
     * whether is encrypted by default, if default is encrypted, use default certificate
     */
    private boolean encryptByDefault = false;


    /**
     * Whether the send message is signed
     */
    private boolean signed = false;

    /**
     * Whether the send message is encrypted.
     */
    private boolean encrypted = false;

    /**
     * which account this fragment is using
     */
    private Account account;

    /**
     * the task loading certificates
     */
    private LoadCertTask certTask;

    /**
     *  The certificate aliases for signing and encryption
     */
    private String signCertAlias;
    private String encryptCertAlias;

    /**
     * Smime sign icon
     */
    private HwImageView signIcon;

    /**
     * Smime encryption icon
     */
    private HwImageView encryptIcon;

    /**
     * the smime constraint policy
     */
    private SmimePolicies smimePolicies;
    /**
     * Called from updateEncryptIcon after every encrypt icon update that passes its lifecycle
     * check.
     */
    private Callback callback;
    /**
     * While true, refreshState overwrites the toggles of a new message with the account defaults.
     * Restoring saved state sets it to false so the restored toggles are kept.
     */
    private boolean useDefaults = true;
    /**
     * Both enabled flags are set by setAccount from account bits, where a set bit disables the
     * matching icon.
     */
    private boolean signIconEnabled = true;
    private boolean encryptIconEnabled = true;
    /**
     * -1 marks a new message. Any other value, set by loadFromMessage or restored state, makes
     * refreshState apply the draft rules.
     */
    private long messageId = -1L;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Load certificates for encrypt and sign icons
     */
    private void loadCertificates() {
        // Index 0 holds the sign alias and index 1 the encrypt alias, the order doInBackground
        // reads them in. A null entry is reported as no certificate.
        String[] aliases = {null, null};
        if (hasSignCert) {
            aliases[0] = signCertAlias;
        }
        if (hasEncryptCert) {
            aliases[1] = encryptCertAlias;
        }

        // No task starts when neither flag is set, so certState keeps its previous value.
        if (hasSignCert || hasEncryptCert) {
            certTask = new LoadCertTask(this, getContext());
            certTask.execute(aliases);
        }
    }


    /**
     * Runs the add transaction at once, so the view exists on return. If the manager's state is
     * already saved, the fragment is returned unattached, and its icon updates do nothing while
     * isAdded is false.
     */
    public static MessageComposeSmimeFragment newInstance(FragmentManager fms, Account account) {
        LogUtils.i(TAG, "init");
        MessageComposeSmimeFragment fragment = new MessageComposeSmimeFragment();
        fragment.setAccount(account);

        if (fms.isStateSaved()) {
            LogUtils.w(TAG, "activity state is saved, cannot commit fragment");
            return fragment;
        }

        fms.beginTransaction().add(R.id.smime_fragment_container, fragment, TAG).commit();
        fms.executePendingTransactions();
        return fragment;
    }

    /**
     * Static, so the task refers to the fragment only through the explicit field. That field is
     * written to on the main thread in onPostExecute.
     */
    private static class LoadCertTask extends AsyncTask<String, Void, Integer> {
        final MessageComposeSmimeFragment fragment;
        private Context context;

        LoadCertTask(MessageComposeSmimeFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        /**
         * An empty alias, a missing context, a KeyChain error or an interrupt all count as no
         * certificate.
         */
        private boolean hasCertificateChain(String alias) {
            if (TextUtils.isEmpty(alias) || context == null) {
                return false;
            }
            try {
                final X509Certificate[] certChain = KeyChain.getCertificateChain(context, alias);
                return certChain != null && certChain.length > 0;
            } catch (KeyChainException e) {
                LogUtils.e(TAG, "failed to get certificate chain");
            } catch (InterruptedException e) {
                LogUtils.e(TAG, "Exception is " + e);
            }
            return false;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Bit 0 marks a sign chain and bit 1 an encrypt chain. For example, only an encrypt
            // chain gives 2 and both give 3. An argument count other than two returns 0.
            int state = 0;
            if (strings != null && strings.length == 2) {
                String signAlias = strings[0];
                String encryptAlias = strings[1];

                boolean hasSignCert = hasCertificateChain(signAlias);
                if (hasSignCert) {
                    state = 1;
                }

                boolean hasEncryptCert = hasCertificateChain(encryptAlias);
                if(hasEncryptCert) {
                    state |= 0x2;
                }
            }
            return state;
        }

        @Override
        protected void onPostExecute(Integer aInteger) {
            super.onPostExecute(aInteger);

            if (aInteger == null) {
                return;
            }

            fragment.certState = aInteger;
            boolean hasSignCert = (fragment.certState & 0x1) != 0;
            // Forced encryption keeps the encrypt icon even without a KeyChain chain, matching
            // refreshState.
            boolean hasEncryptCert = (fragment.certState & 0x2) != 0 || fragment.forceEncrypt;
            // Refreshing only on a change avoids redrawing the icons and calling the callback
            // again when a resume finds the same certificates.
            if (hasSignCert != fragment.hasSignCert || hasEncryptCert != fragment.hasEncryptCert) {
                fragment.hasSignCert = hasSignCert;
                fragment.hasEncryptCert = hasEncryptCert;
                fragment.refreshState();
            }
        }
    }

    /**
     * Manage policies.
     */
    private void initPolicies() {
        // Created only once. A later setAccount call keeps the policies built for the first
        // account.
        if (smimePolicies == null) {
            smimePolicies = SmimePolicies.forAccount(HnUtils.getAppContext(), account);
        }
    }

    /**
     * Update smime icon
     */
    private void updateEncryptIcon() {
        // make sure updateEncryptIcon is invoked within MessageComposeSmimeFragment's life time
        if (encryptIcon != null && isAdded()) {
            encryptIcon.setEnabled(this.encryptIconEnabled);
            encryptIcon.setImageResource(encrypted ? R.drawable.ic_email_encryption_detail : R.drawable.ic_email_encryption_detail_disable);
            encryptIcon.setVisibility(hasEncryptCert ? View.VISIBLE : View.GONE);
            // The callback fires both on taps and on every refreshState, not only when the encrypt
            // flag changes.
            if (callback != null) {
                callback.encUpdateUi();
            }
            // The accessibility text names what a tap would do: remove the flag when encrypted,
            // add it when not.
            if (hasEncryptCert) {
                encryptIcon.setContentDescription(getResources().getString(encrypted ? R.string.remove_encryption_flag : R.string.add_encryption_flag));
            }
        }
    }

    private void updateSignIcon() {
        if (signIcon != null && isAdded()) {
            signIcon.setEnabled(signIconEnabled);
            signIcon.setImageResource(signed ? R.drawable.ic_email_sign_detail : R.drawable.ic_email_sign_detail_disable);
            signIcon.setVisibility(this.hasSignCert ? View.VISIBLE : View.GONE);
            if (hasSignCert) {
                signIcon.setContentDescription(getResources().getString(signed ? R.string.remove_signature_flag : R.string.add_signature_flag));
            }
        }
    }

    /**
     * Reset encryption state
     */
    public void resetEncrypted() {
        // Only the field changes. The icon shows the old image until the next refreshState or tap.
        encrypted = false;
    }

    /**
     * Get encrypted status
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Check if the default sign certificate exists .
     *
     * @return if sign certificate exist
     */
    public boolean hasSignCertificate() {
        // Reads bit 0 of the last KeyChain result rather than the alias-based hasSignCert. It
        // stays false until LoadCertTask has found a sign chain.
        return (certState & 0x1) != 0;
    }

    /**
     * Get sign status
     */
    public boolean isSigned() {
        return signed;
    }

    public void setAccount(Account account) {
        LogUtils.i(TAG, "setAccount");
        if (account == null) {
            LogUtils.e(TAG, "setAccount account is null");
            return;
        }
        this.account = account;
        initPolicies();
        int flags = this.account.getFlags();
        // account flag bits for the smime defaults and restrictions
        this.signByDefault = (flags & 0x4000000) != 0;
        this.encryptByDefault = (flags & 0x8000000) != 0;
        this.forceEncrypt = (flags & 0x10000000) != 0;
        // These two bits work inversely to the three above: a set bit disables the icon.
        this.signIconEnabled = (flags & 0x400000) == 0;
        this.encryptIconEnabled = (flags & 0x800000) == 0;
        this.signCertAlias = this.account.getSignCertAlias();
        this.encryptCertAlias = this.account.getEncryptCertAlias();
        // Alias presence is a first estimate. LoadCertTask later replaces both flags with what
        // KeyChain actually holds.
        this.hasSignCert = !TextUtils.isEmpty(this.signCertAlias);
        this.hasEncryptCert = !TextUtils.isEmpty(this.encryptCertAlias);
        refreshState();
    }

    public void setCallback(Callback c) {
        this.callback = c;
    }

    @Override
    public void onClick(View v) {
        // Only the two icons register this listener. Any other id skips the toggles but still
        // notifies the host.
        switch (v.getId()) {
            case R.id.encrypt_icon: {
                encrypted = !encrypted;
                updateEncryptIcon();
                break;
            }
            case R.id.sign_icon: {
                signed = !signed;
                updateSignIcon();
                break;
            }
        }
        // notify the host activity
        if (getActivity() instanceof MessageCompose) {
            ((MessageCompose) getActivity()).onSmimeStateChanged(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_compose_smime, container, false);
        this.signIcon = (HwImageView) UiUtilities.findChildView(v, R.id.sign_icon);
        this.encryptIcon = (HwImageView) UiUtilities.findChildView(v, R.id.encrypt_icon);
        encryptIcon.setOnClickListener(this);
        signIcon.setOnClickListener(this);
        // Draws the state set so far by setAccount before any saved state is applied.
        refreshState();
        // With defaults off, the setAccount call re-derives the certificate flags and refreshes. A
        // restored new message keeps its toggles, while a restored draft drops those whose
        // certificate is missing.
        if (savedInstanceState != null) {
            this.account = savedInstanceState.getParcelable(ACCOUNT);
            this.messageId = savedInstanceState.getLong(MESS_ID, -1L);
            this.signed = savedInstanceState.getBoolean(SIGN_STATE, false);
            this.encrypted = savedInstanceState.getBoolean(ENC_STATE, false);
            this.useDefaults = false;
            setAccount(this.account);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (certTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so the task no longer updates a fragment
            // whose icons are gone.
            certTask.cancel(true);
            certTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.account != null) {
            // Rechecks KeyChain on every resume, so certificates installed or removed while paused
            // are picked up.
            loadCertificates();
        } else {
            LogUtils.e(TAG, "account is null, this should not happen");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ACCOUNT, this.account);
        outState.putLong(MESS_ID, messageId);
        outState.putBoolean(SIGN_STATE, signed);
        outState.putBoolean(ENC_STATE, encrypted);
    }

    /**
     * Takes the flags stored in the message. When defaults are off, they are first trimmed to the
     * certificates known now: for example, an encrypted draft with no encrypt alias and no forced
     * encryption loads unencrypted.
     */
    public void loadFromMessage(EmailContent.Message message, boolean useDefaults) {
        messageId = message.id;
        signed = message.isSignedMessage();
        encrypted = message.isEncryptedMessage();
        this.useDefaults = useDefaults;

        if (!useDefaults) {
            signed = signed && hasSignCert;
            encrypted = encrypted && (hasEncryptCert || forceEncrypt);
        }
        refreshState();
    }

    /**
     * UI state is changed
     */
    public void refreshState() {
        // Forced encryption counts as an encrypt certificate from here on. Only setAccount or
        // LoadCertTask reassign this flag.
        hasEncryptCert = hasEncryptCert || forceEncrypt;
        // A draft can only lose a toggle whose certificate is missing. A new message using
        // defaults has its toggles replaced: for example, signByDefault with no sign alias gives
        // signed false.
        if (messageId != -1L) {
            // draft message
            signed = signed && hasSignCert;
            encrypted = encrypted && hasEncryptCert;
        } else {
            // new msg
            if (useDefaults) {
                signed = hasSignCert && signByDefault;
                encrypted = hasEncryptCert && encryptByDefault;
            }
        }
        updateSignIcon();
        updateEncryptIcon();
    }
}
