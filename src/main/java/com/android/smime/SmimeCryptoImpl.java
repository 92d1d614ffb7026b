/*
 * S/MIME encryption and decryption of message bodies as CMS enveloped data, built on BouncyCastle.
 * The public encrypt and decrypt methods check their arguments, then start an AsyncTask worker
 * that does the work in the background and reports through the OutputTask listener on the main
 * thread. Decryption takes the private key and certificate chain from KeyChain by alias, finds the
 * matching recipient entry and streams out the plaintext. Encryption looks up each recipient
 * certificate in KeyChain or the key store, checks that it is valid and adds it as a key-transport
 * recipient before streaming the input through the encryptor. A decrypt can be cancelled through
 * the Cancellable set with setDecryptCancelable, which the worker checks between steps.
 */
package com.android.smime;

import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;

import com.android.baseutils.LogUtils;
import com.android.email.security.SmimeController;
import com.android.emailcommon.mail.MessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OutputEncryptor;

/**
 * This class is about S/MIME encrypting and decrypting messages
 */
public class SmimeCryptoImpl implements Crypto {

    /**
     * Number of trailing hex digits of a recipient certificate's serial number that are written to
     * the log. A shorter serial is logged as an error instead.
     */
    private static final int MIN_SN = 4;
    /**
     * Radix passed to BigInteger.toString, so the serial number is rendered in hex.
     */
    private static final int HEX_INDEX = 16;
    private static final String TAG = "SmimeCryptoImpl";
    /**
     * Read by the decrypt worker thread at each checkpoint. Null means a decrypt cannot be
     * cancelled.
     */
    private SmimeController.Cancellable mDecryptCancelable;

    static {
        // Runs once, when the class loads. NoClassDefFoundError is an Error, not an Exception, so
        // it needs its own catch to keep a missing library from failing class loading.
        try {
            Security.addProvider(new BouncyCastleProvider());
        } catch (NoClassDefFoundError e) {
            LogUtils.e(TAG, "NoClassDefFoundError", e.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "addProvider catch Exception");
        }
    }

    /**
     * Reads the field once into a local, so a concurrent setDecryptCancelable(null) between the
     * check and the call cannot cause a NullPointerException. The InterruptedException thrown on
     * cancellation ends up as GENERIC_ERROR in the worker.
     */
    final void checkIfDecryptThreadCancelled() throws InterruptedException {
        SmimeController.Cancellable decryptCancel = mDecryptCancelable;
        if (decryptCancel != null) {
            decryptCancel.throwIfCancelled();
        }
    }

    /**
     * Decrypt CMS enveloped data read from input into output. The private key and certificate
     * chain are looked up in the key chain by alias; the listener is notified when done.
     *
     * @param alias The certificate alias identifying the private key to be used.
     */
    public void decrypt(InputStream input, String alias, OutputStream output, OutputTask listener,
            Context context) throws NoSuchAlgorithmException {
        // With no listener there is nowhere to report a result, so the method returns without
        // doing any work.
        if (listener == null) {
            LogUtils.w(TAG, "decrypt listener is null.");
            return;
        } else if (input == null || alias == null || output == null || context == null) {
            // Other null arguments are reported on the caller's thread with GENERIC_ERROR before
            // any background work starts. Encrypt throws instead in this case.
            listener.onDecryptFinished(output, TaskError.GENERIC_ERROR);
            LogUtils.w(TAG, "decrypt input error.");
            return;
        }
        // The result arrives later through listener.onDecryptFinished.
        new DecryptWorker(this, input, alias, output, listener, context).execute();
    }

    /**
     * Returns null when the key store has no certificate for the address, when the result is not
     * an X509Certificate, or when the lookup throws CertificateException. Callers treat null as
     * "no certificate".
     */
    protected X509Certificate getCertificate(String mail, Context context, long time) {
        X509Certificate recvCert = null;
        try {
            Certificate uc = getSmimeKeyStore().getCertificateForEmail(mail, context, time);
            if (uc instanceof X509Certificate) {
                recvCert = (X509Certificate) uc;
            }
        } catch (CertificateException ce) {
            // no certificate found for alias
            LogUtils.e(TAG, "failed to get Certificate");
        }

        return recvCert;
    }

    /**
     * Returns a new instance on every call, so addRecipients creates one for each contact.
     */
    SmimeKeyStore getSmimeKeyStore() {
        return new SmimeKeyStore();
    }

    /**
     * Encrypt the data read from input for the given contacts into output, using the given
     * content encryption algorithm. The listener is notified when done.
     *
     * @param alg the content encryption algorithm
     */
    public void encrypt(InputStream input, CryptoAlgorithm alg, Contact[] recvs, OutputStream output,
            OutputTask listener, Context context, long time) throws NoSuchAlgorithmException {
        ASN1ObjectIdentifier algOID;
        // Invalid arguments throw IllegalArgumentException before any work starts, so the listener
        // is never called for them.
        if (context == null || input == null || alg == null || recvs == null) {
            LogUtils.w(TAG, "input invalid");
            throw new IllegalArgumentException("invalid parameter");
        } else if (output == null || listener == null) {
            LogUtils.w(TAG, "output invalid");
            throw new IllegalArgumentException("invalid parameter");
        }

        // map CryptoAlgorithm to OID
        switch (alg) {
            // Maps each enum value to the BouncyCastle OID for the same AES key size in CBC mode.
            // Any other value throws NoSuchAlgorithmException.
            case AES_128_CBC:
                algOID = CMSAlgorithm.AES128_CBC;
                break;
            case AES_192_CBC:
                algOID = CMSAlgorithm.AES192_CBC;
                break;
            case AES_256_CBC:
                algOID = CMSAlgorithm.AES256_CBC;
                break;
            default:
                throw new NoSuchAlgorithmException("unsupported algorithm");
        }

        // The time is passed on for the key-store certificate lookup only.
        new EncryptWorker(this, input, algOID, recvs, output, listener, context, time).execute();
    }

    /**
     * Builds a fresh array on each call, so a caller that changes it affects no one else. Every
     * value in it is accepted by the switch in encrypt.
     */
    public CryptoAlgorithm[] getSupportedAlgorithms() {
        CryptoAlgorithm[] algorithms = new CryptoAlgorithm[]{CryptoAlgorithm.AES_128_CBC,
                CryptoAlgorithm.AES_192_CBC, CryptoAlgorithm.AES_256_CBC};
        return algorithms;
    }

    /**
     * The worker reads the field at each checkpoint, so the new value affects a decrypt that is
     * already running as well as later ones.
     */
    public void setDecryptCancelable(SmimeController.Cancellable canceable) {
        this.mDecryptCancelable = canceable;
    }

    /**
     * Holds one decrypt request. doInBackground runs off the main thread, which
     * KeyChain.getPrivateKey requires. The error stays null on success and is set in the catch
     * blocks, and onPostExecute delivers it on the main thread.
     */
    static class DecryptWorker extends AsyncTask<Void, Void, Void> {

        final SmimeCryptoImpl cryptoImpl;
        private final InputStream input;
        private final String alias;
        private final OutputStream output;
        private final OutputTask listener;
        private final Context context;
        private TaskError error;

        DecryptWorker(SmimeCryptoImpl crypto, InputStream input, String alias, OutputStream output,
                OutputTask listener, Context context) {
            this.cryptoImpl = crypto;
            this.input = input;
            this.alias = alias;
            this.output = output;
            this.listener = listener;
            this.error = null;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... sParams) {
            InputStream decryptedStream = null;
            try {
                cryptoImpl.checkIfDecryptThreadCancelled();
                PrivateKey privateKey = KeyChain.getPrivateKey(context, alias);
                X509Certificate[] cert = KeyChain.getCertificateChain(context, alias);
                // A missing key or an empty chain becomes a CertificateException, which is
                // reported as PRIV_KEY_ERROR.
                if (privateKey == null || cert == null || cert.length <= 0) {
                    throw new CertificateException("get priKey or Cert failed for alias: " + alias);
                }

                // The parser reads the enveloped-data header from input. The encrypted content is
                // read only later, through the recipient's content stream.
                CMSEnvelopedDataParser parser = new CMSEnvelopedDataParser(input);
                JceKeyTransRecipientId judgeRecipient;
                RecipientInformation recipInfo = null;
                // Tries each certificate of the chain in order and stops at the first one that
                // matches a recipient entry in the message. For example, if only the second
                // certificate matches, that entry is used.
                for (int i = 0; i < cert.length; i++) {
                    // look up the recipient matching this certificate
                    judgeRecipient = new JceKeyTransRecipientId(cert[i]);
                    recipInfo = parser.getRecipientInfos().get(judgeRecipient);
                    if (recipInfo != null) {
                        break;
                    }
                }
                // None of the chain certificates is a recipient of this message, which is reported
                // as CMS_ERROR.
                if (recipInfo == null) {
                    throw new CMSException("RecipientInformation doesn't exist");
                }
                // Cancellation checkpoints sit after the recipient lookup and before the copy.
                cryptoImpl.checkIfDecryptThreadCancelled();
                JceKeyTransEnvelopedRecipient form = new JceKeyTransEnvelopedRecipient(privateKey);
                // Unwraps the content key with the private key. The returned stream decrypts as it
                // is read.
                decryptedStream = recipInfo.getContentStream(form).getContentStream();

                cryptoImpl.checkIfDecryptThreadCancelled();
                // Copy the inputStream to outputStream directly.
                SmimeUtilities.copyStream(decryptedStream, output);
            } catch (CertificateException ce) {
                LogUtils.e(TAG, "CertificateException" + ce.toString());
                error = TaskError.PRIV_KEY_ERROR;
            } catch (CMSException ce) {
                LogUtils.e(TAG, "CMSException" + ce.toString());
                error = TaskError.CMS_ERROR;
            } catch (Exception e) {
                LogUtils.e(TAG, "DecryptWorker Exception");
                error = TaskError.GENERIC_ERROR;
            } finally {
                // Only the stream opened here is closed. input and output belong to the caller and
                // stay open.
                if (decryptedStream != null) {// close the input stream must be done here
                    try {
                        decryptedStream.close();
                    } catch (IOException ioe) {
                        LogUtils.e(TAG, "failed to close input stream");
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The listener was already checked in decrypt. An error of null tells the listener
            // that decryption succeeded.
            if (listener != null) {
                listener.onDecryptFinished(output, error);
            }
        }
    }

    /**
     * Holds one encrypt request and runs it in the background. The error is reported through
     * onEncryptFinished and is null on success.
     */
    static class EncryptWorker extends AsyncTask<Void, Void, Void> {

        final SmimeCryptoImpl cryptoImpl;
        private InputStream input;
        private ASN1ObjectIdentifier algorithmId;
        private Contact[] contacts;
        private OutputStream output;
        private OutputTask listener;
        private TaskError error;
        /**
         * Alias of the recipient currently being handled. It is overwritten on each iteration and
         * replaced by the normalized address when the key store is used.
         */
        private String alias;
        private Context context;
        /**
         * Time handed to the key-store lookup. The validity check further down uses the current
         * clock instead.
         */
        private long validationTime;

        EncryptWorker(SmimeCryptoImpl crypto, InputStream input, ASN1ObjectIdentifier algOID,
                Contact[] contacts, OutputStream output, OutputTask listener, Context context,
                long time) {
            this.cryptoImpl = crypto;
            this.input = input;
            this.algorithmId = algOID;
            this.contacts = contacts;
            this.output = output;
            this.listener = listener;
            this.error = null;
            this.alias = null;
            this.context = context;
            this.validationTime = time;
        }

        /**
         * A non-SmimeContact or a null alias (the sender without an encryption certificate) is
         * skipped, and the loop goes on. An expired or not-yet-valid certificate, or a contact with
         * no certificate, throws MessagingException, so no recipient is left out silently.
         */
        private void addRecipients(CMSEnvelopedDataStreamGenerator edGen)
                throws MessagingException, CertificateEncodingException {
            // Every SmimeContact with an alias must yield a valid certificate, or the whole
            // encryption fails. For example, with contacts [SmimeContact "a@x", plain Contact],
            // "a@x" is added and the plain contact is skipped.
            for (int i = 0; i < contacts.length; i++) {
                LogUtils.i(TAG, "try to add cert");
                SmimeContact contact = null;
                Contact receiver = contacts[i];
                if (receiver instanceof SmimeContact) {
                    contact = (SmimeContact) receiver;
                    alias = contact.getAlias();
                }
                if (contact == null || alias == null) {
                    LogUtils.e(TAG, "receiver or alias is null");
                    continue;
                }
                X509Certificate recvCert = null;
                Certificate mCert = cryptoImpl.getSmimeKeyStore().getKeyChainCertificate(context, alias);
                // The KeyChain certificate is used only when the contact asks for it, the
                // certificate exists and it is an X509Certificate. In every other case, including
                // a requested but missing stored certificate, the address lookup below is used.
                if (null != mCert && contact.getUseStoredCertificate()
                        && mCert instanceof X509Certificate) {
                    recvCert = (X509Certificate) mCert;
                } else {
                    alias = SmimeUtilities.normalizeAddress(alias);
                    recvCert = cryptoImpl.getCertificate(alias, context, validationTime);
                }

                // The MessagingException ends the loop and is reported as INVALID_PARAMS_ERROR, so
                // no output is opened.
                if (recvCert == null) {
                    LogUtils.w(TAG, "no certificate found for alias");
                    throw new MessagingException("no certificate found for alias");
                } else {
                    try {
                        // checkValidity() with no argument checks against the current date.
                        recvCert.checkValidity();
                        LogUtils.i(TAG, "recvCert valid");
                    } catch (CertificateExpiredException cee) {
                        LogUtils.e(TAG, "CertificateExpiredException " + cee.toString());
                        throw new MessagingException("certificate expired", cee); // incompatible certificate
                    } catch (CertificateNotYetValidException cnve) {
                        LogUtils.e(TAG, "CertificateNotYetValidException " + cnve.toString());
                        throw new MessagingException("certificate not yet valid", cnve); // incompatible certificate
                    }
                    if (null != recvCert.getSerialNumber()) {
                        // Example: serial 0x1A2B3C becomes "1a2b3c", length 6, and "2b3c" is
                        // logged. Serial 0xABC becomes "abc", length 3, and an error is logged.
                        // The serial is only logged and never affects encryption.
                        String mSN = recvCert.getSerialNumber().toString(HEX_INDEX);
                        if (mSN.length() >= MIN_SN) {
                            mSN = mSN.substring(mSN.length() - MIN_SN);
                            LogUtils.i(TAG, "Gal get nb: " + mSN);
                        } else {
                            LogUtils.e(TAG, "Gal sn length error");
                        }
                    }
                    // A CertificateEncodingException from this constructor propagates and is
                    // reported as PUB_KEY_ERROR.
                    JceKeyTransRecipientInfoGenerator recipInfo = new JceKeyTransRecipientInfoGenerator(
                            recvCert);
                    edGen.addRecipientInfoGenerator(recipInfo);
                    LogUtils.i(TAG, "addRecipientInfoGenerator alias success");
                }
            }
        }

        /** The content key is no longer needed once the content is encrypted. */
        private void clearSecretKey(OutputEncryptor encryptor) {
            // The representation of the key is the key object that encrypted the content.
            Object key = encryptor.getKey().getRepresentation();
            if (key instanceof Destroyable && !((Destroyable) key).isDestroyed()) {
                try {
                    ((Destroyable) key).destroy();
                } catch (DestroyFailedException e) {
                    // A key that cannot be destroyed is only logged and does not change the task
                    // result.
                    LogUtils.w(TAG, "clearSecretKey: the key cannot be destroyed");
                }
            }
        }

        @Override
        protected Void doInBackground(Void... sParams) {
            OutputStream encryptedStream = null;
            try {
                // All recipients are added before open, because open writes the recipient
                // information into the header on output.
                CMSEnvelopedDataStreamGenerator edGen = new CMSEnvelopedDataStreamGenerator();

                // add all receivers
                addRecipients(edGen);

                // get the OutputEncryptor object from
                // BouncyCastle: used to encrypt the body part
                JceCMSContentEncryptorBuilder builder = new JceCMSContentEncryptorBuilder(algorithmId);

                // Creates the content key for the chosen AES OID. A failure here throws
                // CMSException, which is reported as GENERIC_ERROR.
                OutputEncryptor encryptor = builder.build();
                encryptedStream = edGen.open(output, encryptor);
                // Everything written to encryptedStream is encrypted and wrapped in CMS before it
                // reaches output.
                SmimeUtilities.copyStream(input, encryptedStream);
                clearSecretKey(encryptor);
            } catch (CertificateException ce) {
                // Reached on a CertificateEncodingException from addRecipients.
                error = TaskError.PUB_KEY_ERROR;
                LogUtils.e(TAG, "CertificateException " + ce.toString());
            } catch (CMSException ce) {
                error = TaskError.GENERIC_ERROR;
                LogUtils.e(TAG, "Exception " + ce.toString());
            } catch (MessagingException npe) {
                // The MessagingException comes from addRecipients: either no certificate was
                // found, or the certificate is expired or not yet valid.
                error = TaskError.INVALID_PARAMS_ERROR;
                LogUtils.e(TAG, "NullPointerException " + npe.toString());
            } catch (IOException ioe) {
                error = TaskError.GENERIC_ERROR;
                LogUtils.e(TAG, "EncryptWorker IOException ");
            } finally {
                // Closing writes the final cipher block and the end of the CMS structure. If close
                // fails, the error becomes GENERIC_ERROR even when every earlier step succeeded.
                try { // close the output stream, otherwise how could the decrypter know the end of
                    // message?
                    if (encryptedStream != null) {
                        encryptedStream.close();
                    }
                } catch (IOException ioe) {
                    error = TaskError.GENERIC_ERROR;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The listener was already checked for null in encrypt. It receives the caller's
            // output stream together with the error.
            if (listener != null) {
                listener.onEncryptFinished(output, error);
            }
        }
    }
}
