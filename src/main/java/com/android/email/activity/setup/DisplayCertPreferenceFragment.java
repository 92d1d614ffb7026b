/*
 * Loads the signing certificate of one message on a pool thread and lists its subject, issuer,
 * serial number and validity as read-only rows. It also lets the host activity add that
 * certificate to, or remove it from, the local trust table. onCreate reads "messageId" and the
 * starting "localTrust" flag from the arguments. showCertificate then stores the loaded
 * certificate, and updateCertTrust does nothing until that field is set. A trust change deletes
 * the serial's rows and inserts a new row only when trusting. After that write, trusted and the
 * activity's button are updated together.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;

import com.android.baseutils.LogUtils;
import com.android.email.activity.DisplaySignCertActivity;
import com.android.email.security.SmimeController;
import com.android.emailcommon.provider.CertTrust;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.email.R;

import java.security.cert.X509Certificate;

/**
 * Shows the signing certificate of a message (subject, issuer, serial number, validity) and keeps
 * its entry in the local trust list (CertTrust, by serial number in lowercase hex), which the
 * activity's button toggles through updateCertTrust().
 */
public class DisplayCertPreferenceFragment extends PreferenceFragmentEx {
    private static final String TAG = "DisplayCertPreferenceFragment";
    /**
     * Radix for the serial number. The same hex string is shown on screen and used as the trust
     * key, so the two always match; serial 255 becomes "ff".
     */
    private static final int HEX = 16;

    /**
     * Stays null until showCertificate receives a certificate, and stays null when none is found,
     * which makes updateCertTrust a no-op.
     */
    private X509Certificate certificate;
    /**
     * Starts from the "localTrust" argument, false when it is absent, and changes only once a
     * trust write has finished.
     */
    private boolean trusted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
        trusted = getArguments().getBoolean("localTrust", false);
        // Is -1 when the argument is absent.
        final long messageId = getArguments().getLong("messageId", -1);
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, X509Certificate>() {
            @Override
            protected X509Certificate doInBackground(Void... params) {
                EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, messageId);
                // A message that cannot be restored yields a null certificate, which
                // showCertificate handles as "no certificate".
                if (message == null) {
                    return null;
                }
                return SmimeController.loadCertificate(context, message.accountKey, messageId);
            }

            @Override
            protected void onPostExecute(X509Certificate cert) {
                showCertificate(cert);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showCertificate(X509Certificate cert) {
        Activity activity = getActivity();
        // The load can finish after the fragment has been detached; nothing is then shown and
        // certificate stays null.
        if (activity == null) {
            return;
        }
        certificate = cert;
        // Without a certificate, no rows are added and the host's trust button is disabled.
        if (cert == null) {
            LogUtils.w(TAG, "no certificate for the message");
            if (activity instanceof DisplaySignCertActivity) {
                ((DisplaySignCertActivity) activity).disableTrustButton();
            }
            return;
        }
        PreferenceScreen screen = getPreferenceScreen();
        addItem(screen, R.string.cert_subject_label, cert.getSubjectX500Principal().getName());
        addItem(screen, R.string.cert_issuer_label, cert.getIssuerX500Principal().getName());
        addItem(screen, R.string.cert_serial_number_label, cert.getSerialNumber().toString(HEX));
        // Uses the user's medium date format, so validity reads as "notBefore - notAfter" in that
        // style.
        java.text.DateFormat format = DateFormat.getMediumDateFormat(activity);
        addItem(screen, R.string.cert_validity_label, format.format(cert.getNotBefore())
                + " - " + format.format(cert.getNotAfter()));
        // The button starts from the trust flag passed in the arguments.
        if (activity instanceof DisplaySignCertActivity) {
            ((DisplaySignCertActivity) activity).setTrustStatus(trusted);
        }
    }

    private void addItem(PreferenceScreen screen, int titleResId, String value) {
        Preference item = new Preference(getActivity());
        item.setTitle(titleResId);
        item.setSummary(value);
        // Rows are display only: they cannot be clicked and are not written to shared preferences.
        item.setSelectable(false);
        item.setPersistent(false);
        screen.addPreference(item);
    }

    /** Adds the certificate to the local trust list, or removes it when it is there. */
    public void updateCertTrust() {
        // A tap before the certificate has loaded, or after the fragment has been detached, is
        // ignored.
        if (certificate == null || getActivity() == null) {
            return;
        }
        final Context context = getActivity().getApplicationContext();
        final String serial = certificate.getSerialNumber().toString(HEX);
        // The target state is the inverse of the current flag, worked out before the background
        // write starts.
        final boolean trust = !trusted;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ContentResolver resolver = context.getContentResolver();
                // Removes every row for this serial first, so untrusting ends here and trusting
                // leaves exactly the one row inserted next.
                resolver.delete(CertTrust.CONTENT_URI, "serialNumber=?", new String[] {serial});
                if (trust) {
                    CertTrust certTrust = new CertTrust();
                    certTrust.serialNumber = serial;
                    certTrust.save(context);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The flag flips only after the provider write, so the button shows what was
                // stored.
                trusted = trust;
                Activity activity = getActivity();
                // Reads the activity again because it may be gone by now; instanceof is false for
                // null.
                if (activity instanceof DisplaySignCertActivity) {
                    ((DisplaySignCertActivity) activity).setTrustStatus(trusted);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
