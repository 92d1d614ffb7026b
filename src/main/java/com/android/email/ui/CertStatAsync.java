package com.android.email.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.email.provider.CertificateProvider;
import com.android.email.security.SmimeControllerFactory;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.service.EmailServiceProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Asks the account's server (Exchange) for the certificate of one recipient, which the service
 * stores, and reports whether a certificate for the address is now known. Executed with the
 * account id.
 */
public class CertStatAsync extends AsyncTask<Long, Void, Boolean> {
    private static final String TAG = "CertStatAsync";

    private final Context context;
    private final String address;
    private final int type;
    private long accountId = -1;
    private AsyncCallback callback;

    /** Told the result on the main thread. */
    public interface AsyncCallback {
        void onLoaded(boolean isSuccess, String address, long accountId, int type);
    }

    /**
     * @param type the recipient field the address is in, handed back unchanged
     */
    public CertStatAsync(Context context, String address, int type) {
        this.context = context.getApplicationContext();
        this.address = address;
        this.type = type;
    }

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        accountId = params[0];
        EmailServiceProxy service = EmailServiceUtils.getServiceForAccount(context, accountId);
        if (service == null) {
            return false;
        }
        try {
            // The proxy's countMessages(accountId, recipient) is the call that resolves the
            // recipient's certificate on the server, which the certificate provider keeps; it then
            // joins the account's key store, where compose and the encryption look it up.
            int status = service.countMessages(accountId, address);
            LogUtils.d(TAG, "resolve certificate status " + status);
            File resolved = CertificateProvider.getCertificateFile(context, address);
            if (status == 1 && resolved.exists()) {
                try (InputStream in = new FileInputStream(resolved)) {
                    SmimeControllerFactory.getController().storeCertificates(new X509Certificate[] {
                            (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in)},
                            address, context, accountId);
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "resolve certificate failed: " + e);
            return false;
        }
        return SmimeControllerFactory.getController().hasCertificateFor(context, address, accountId, null);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (callback != null) {
            callback.onLoaded(Boolean.TRUE.equals(success), address, accountId, type);
        }
    }
}
