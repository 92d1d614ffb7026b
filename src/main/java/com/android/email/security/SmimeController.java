/*
 * Connects the mail client's message model to the S/MIME library: it signs and encrypts outgoing
 * MIME content, decrypts and verifies incoming messages, and manages stored certificates. For
 * outgoing work it picks an algorithm from the account's policy, then the account's own setting,
 * then a fixed default. It runs the library call and waits on a SettableFuture that the library's
 * callback completes. For incoming work it parses the cached S/MIME file, decrypts it if it is
 * encrypted, then verifies the result if it is signed, marking the Message and notifying an
 * SmimeCallback at each outcome. Bodies below a size threshold are handled in memory; larger ones
 * go through a per-message temporary file in the cache directory, which is deleted afterwards.
 */
package com.android.email.security;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.BinaryTempFileBody;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.BodyPart;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.smime.Contact;
import com.android.smime.Crypto;
import com.android.smime.Signature;
import com.android.smime.SmimeContact;
import com.android.smime.SmimeCryptoImpl;
import com.android.smime.SmimeKeyStore;
import com.android.smime.SmimeSignature;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.SettableFuture;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;

public class SmimeController {
    private static final String TAG = "SmimeController";

    /** Lets a long S/MIME operation stop when its caller gives up. */
    public interface Cancellable {
        void throwIfCancelled() throws InterruptedException;
    }

    /** Told how decoding a message goes: decryption, then signature verification. */
    public interface SmimeCallback extends Cancellable {
        void onDecryptStart();

        void onDecryptSuccess();

        void onDecryptFailed();

        void onVerifyStart();

        /** The signature is valid and its certificate is trusted. */
        void onVerifySuccess();

        /** The signature is valid; whether the user trusts its certificate is still to be looked up. */
        void onVerifyTrust();

        /** The message is not signed, or its signature could not be verified. */
        void onVerifyError();

        /** Throws InterruptedException once the caller has cancelled. */
        void checkCanceled() throws InterruptedException;

        /**
         * Routes Cancellable to checkCanceled, so a callback handed to the signature and crypto
         * helpers as their cancellation source answers through the same check the controller polls
         * itself.
         */
        @Override
        default void throwIfCancelled() throws InterruptedException {
            checkCanceled();
        }
    }

    /**
     * Library helpers supplied by the constructor: signature covers signing, verification and
     * certificate chains, cryptoImpl covers encryption and decryption, and keyStore covers the
     * certificate lookups in hasCertificateFor.
     */
    protected SmimeSignature signature;
    protected SmimeCryptoImpl cryptoImpl;
    protected SmimeKeyStore keyStore;

    /**
     * Package-private, so instances are built inside this package, which supplies the three
     * helpers; none of them is checked for null here.
     */
    SmimeController(SmimeSignature sig, SmimeCryptoImpl cryImpl,
            SmimeKeyStore store) {
        signature = sig;
        cryptoImpl = cryImpl;
        keyStore = store;
    }

    public void importCertificate(String displayName,
            Context context, long accountID) throws CertificateException {
         // Passes validation for the display name and account straight to the signature helper;
         // any CertificateException it throws reaches the caller unchanged.
         signature.validateCertificates(displayName, context, accountID);
    }

    /**
     * Store the X.509 certificate chain for Alias into keystore.
     *
     * @param certArray The certificate chain.
     * @param alias the alias of this certificate chain.
     * @param context the application context
     * @param accountId the account id
     * @throws CertificateException Store certificate error
     */
    public void storeCertificates(X509Certificate[] certArray, String alias, Context context,
            long accountId) throws CertificateException {
        signature.saveCertificates(certArray, alias, context, accountId);
    }

    /** Removes the certificate chain stored for the address (alias). */
    public void removeCertificates(String alias, Context context, long accountId)
            throws CertificateException {
        signature.removeCertificateChain2(alias, context, accountId);
    }

    /**
     * Get the X.509 certificate chain associated with alias from keystore
     *
     * @param alias the alias of this certificate chain.
     * @param context the application context
     * @param accountId the account id
     */
    public X509Certificate[] getCertificates(String alias, Context context,
            long accountId) {
        return signature.getCertificateChain(alias, context, accountId);
    }

    @VisibleForTesting
    Signature.SignatureAlgorithm getSignatureAlgorithm(Context context, Account account) {
        // The account's S/MIME policy wins; the account's own stored setting is consulted only
        // when the policy sets no algorithm.
        Signature.SignatureAlgorithm signatureAlgorithm =
                SmimePolicies.forAccount(context, account).getSignatureAlgorithm();
        if (signatureAlgorithm == null) {
            String algorithmName = account.getSignatureAlgorithm();
            try {
                // A missing name falls back to defaultSignatureAlgorithm (RSA_SHA256). A stored
                // name must match an enum constant exactly: "RSA_SHA256" resolves, while any other
                // spelling throws IllegalArgumentException.
                if (algorithmName == null) {
                    signatureAlgorithm = defaultSignatureAlgorithm();
                } else {
                    signatureAlgorithm = Signature.SignatureAlgorithm.valueOf(algorithmName);
                }
            } catch (IllegalArgumentException iae) {
                // An unrecognised stored name yields null, not the default, so callers must cope
                // with a missing algorithm.
                LogUtils.e(TAG, "getSignatureAlgorithm: %s algorithm not found", algorithmName);
                return null;
            }
        }
        return signatureAlgorithm;
    }

    public String getSignatureAlgorithmName(Context context, Account account) {
        Signature.SignatureAlgorithm signatureAlgorithm = getSignatureAlgorithm(context, account);
        String algorithmName;
        if (signatureAlgorithm != null) {
            // The readable name comes from the signature helper's digest name for the algorithm; a
            // null algorithm is reported as "unknown".
            algorithmName = signature.getDigestName(signatureAlgorithm);
        } else {
            algorithmName = "unknown";
        }
        return algorithmName;
    }

    public void signMessage(Context context, InputStream message, Account senderAccount,
            Writer out) throws MessagingException {
        // The library reports completion through a callback, so a SettableFuture carries the
        // outcome back; get() below blocks this thread until finishSign sets it.
        final SettableFuture<Boolean> future = SettableFuture.create();
        // Signed output is collected in memory before anything reaches out, so a failed sign
        // leaves the writer untouched.
        final org.apache.commons.io.output.ByteArrayOutputStream signedBinary =
                new org.apache.commons.io.output.ByteArrayOutputStream();
        try {
            // The resolved algorithm, which may be null for an unrecognised stored name, goes to
            // the library as is; the account's certificate alias selects the signing key.
            signature.sign(message, getSignatureAlgorithm(context, senderAccount),
                    senderAccount.getCertificateAlias(), false, signedBinary, new SmimeCallBackHelper() {
                        @Override
                        public void finishSign(boolean success) {
                            future.set(success);
                        }
                    }, context);
            // A false outcome becomes MessagingException code 22, the code also used by most of
            // the caught failures below; only IOException maps to code 1.
            if (!future.get()) {
                LogUtils.e(TAG, "signMessage: sign failed");
                throw new MessagingException(22);
            }
            // The buffered signed bytes are turned into text with the buffer's no-argument
            // toString before they are written to out.
            out.write(signedBinary.toString());
        } catch (InvalidAlgorithmParameterException e) {
            LogUtils.e(TAG, "signMessage: algorithm is invalid");
            throw new MessagingException(22, e.getMessage(), e);
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "signMessage: thread is interrupted");
            throw new MessagingException(22, e.getMessage(), e);
        } catch (ExecutionException e) {
            LogUtils.e(TAG, "signMessage: could not get future");
            throw new MessagingException(22, e.getMessage(), e);
        } catch (IOException e) {
            LogUtils.e(TAG, "signMessage: io error");
            throw new MessagingException(1);
        } catch (IllegalArgumentException iae) {
            LogUtils.e(TAG, "signMessage: illegal argument");
            throw new MessagingException(22,
                iae.getMessage(), iae);
        } finally {
            // Runs on both success and failure, releasing the buffer once its contents have been
            // written or abandoned.
            IOUtils.closeQuietly(signedBinary);
        }
    }

    @VisibleForTesting
    Crypto.CryptoAlgorithm getCryptoAlgorithm(Context context, Account account) {
        // Same order as getSignatureAlgorithm: policy first, then the account's stored name, then
        // defaultCryptoAlgorithm (AES_128_CBC) when no name is stored.
        Crypto.CryptoAlgorithm cryptoAlgorithm =
                SmimePolicies.forAccount(context, account).getCryptoAlgorithm();
        if (cryptoAlgorithm == null) {
            String algorithmName = account.getEncryptionAlgorithm();
            try {
                if (algorithmName == null) {
                    cryptoAlgorithm = defaultCryptoAlgorithm();
                } else {
                    cryptoAlgorithm = Crypto.CryptoAlgorithm.valueOf(algorithmName);
                }
            } catch (IllegalArgumentException iae) {
                // Unlike the signing lookup, this does not return early: cryptoAlgorithm is still
                // null after the failed valueOf, and that null is returned.
                LogUtils.e(TAG, "getCryptoAlgorithm: %s algorithm not found", algorithmName);
            }
        }
        return cryptoAlgorithm;
    }

    private Contact[] buildContacts(Context context, Address[] to, Account account) {
        // Slot 0 always holds the sender's own stored encryption certificate, so the sender can
        // also read the message. Recipients fill slots 1 to n, so two recipients give an array of
        // three.
        SmimeContact[] contacts = new SmimeContact[to.length + 1];
        contacts[0] = new SmimeContact();
        contacts[0].setAlias(account.getEncryptionCertificateAlias());
        contacts[0].setUseStoredCertificate(true);
        for (int i = 0, n = to.length; i < n; i++) {
            SmimeContact smimeContact = new SmimeContact();
            String email = to[i].getAddress();
            // A recipient is keyed by its address unless it is the account's own address with no
            // certificate stored for it. In that case the account's certificate alias and its
            // stored certificate are used. Example: account a@x sends to b@y and A@X with nothing
            // stored for a@x; b@y gets alias "b@y", and A@X, which matches ignoring case, gets the
            // account's certificate alias.
            if (!account.getEmailAddress().equalsIgnoreCase(email)
                    || hasCertificate(context, email, account.getId())) {
                smimeContact.setAlias(email);
            } else {
                smimeContact.setAlias(account.getCertificateAlias());
                smimeContact.setUseStoredCertificate(true);
            }
            contacts[i + 1] = smimeContact;
        }
        return contacts;
    }

    public void encryptMessage(Context context, InputStream message, Account senderAccount,
            Address[] to, OutputStream out) throws MessagingException {
        final SettableFuture<Boolean> future = SettableFuture.create();
        // Declared outside the try so the finally block can close it even when setup fails.
        OutputStream base64Out = null;
        try {
            Contact[] contacts = buildContacts(context, to, senderAccount);
            // NO_CLOSE stops the Base64 wrapper's close from closing out. The explicit close below
            // can therefore flush the encoder's final group while out stays open until the finally
            // block.
            base64Out = new Base64OutputStream(out, Base64.NO_CLOSE);
            // The library writes raw encrypted bytes into base64Out, so out receives them
            // Base64-encoded.
            cryptoImpl.encrypt(message, getCryptoAlgorithm(context, senderAccount),
                    contacts, base64Out, new SmimeCallBackHelper() {
                @Override
                public void finishEncrypt(boolean success) {
                    future.set(success);
                }
            }, context, senderAccount.getId());
            // Blocks until finishEncrypt fires; a false outcome becomes MessagingException code
            // 21.
            if (!future.get()) {
                LogUtils.e(TAG, "encryptMessage: encrypt failed");
                throw new MessagingException(21);
            }
            // On success the close writes the encoder's last buffered bytes. On failure paths the
            // wrapper is closed only quietly in the finally block.
            base64Out.close();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "encryptMessage: the algorithm is not exist");
            throw new MessagingException(21, e.getMessage(), e);
        } catch (SecurityException e) {
            LogUtils.e(TAG, "encryptMessage: permission denied");
            throw new MessagingException(21, e.getMessage(), e);
        } catch (IOException e) {
            LogUtils.e(TAG, "encryptMessage: io error");
            throw new MessagingException(1);
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "encryptMessage: thread is interrupted");
            throw new MessagingException(21, e.getMessage(), e);
        } catch (ExecutionException e) {
            LogUtils.e(TAG, "encryptMessage: could not get future");
            throw new MessagingException(21, e.getMessage(), e);
        } catch (IllegalArgumentException iae) {
            LogUtils.e(TAG, "encryptMessage: illegal argument");
            throw new MessagingException(21, iae.getMessage(),
                iae);
        } finally {
            // Both streams are closed whatever the outcome, so out cannot be written to after this
            // method returns.
            IOUtils.closeQuietly(base64Out);
            IOUtils.closeQuietly(out);
        }
    }

    public boolean hasCertificate(Context context, String emailAddress, long accountId) {
        // With no account, even the account's own address is looked up in the key store by email,
        // not by the account's certificate alias.
        return hasCertificateFor(context, emailAddress, accountId, null);
    }

    public boolean hasCertificateFor(Context context, String emailAddress, long accountId,
            @Nullable Account account) {
        Certificate cert = null;
        Address[] addresses = Address.parse(emailAddress);
        if (addresses == null || addresses.length == 0) {
            LogUtils.w(TAG, "addresses is not or empty, return false");
            return false;
        }
        try {
            String email = addresses[0].getAddress();
            if (TextUtils.isEmpty(email)) {
                return false;
            }
            // The account's own address is looked up by the account's certificate alias
            if (account != null && email.equalsIgnoreCase(account.getEmailAddress())) {
                cert = keyStore.getKeyChainCertificate(context, account.getCertificateAlias());
            } else {
                cert = keyStore.getCertificateForEmail(email, context, accountId);
            }
        } catch (CertificateException e) {
            // Lookup failures are logged and leave cert null, so the method answers false instead
            // of throwing.
            LogUtils.e(TAG,
                    "MessagingException.SMIME_ENCRYPTION_ERROR: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "SMIME, bad email address : " + e.getMessage());
        }

        return cert != null;
    }

    /**
     * Loads the X.509 certificate stored for the given account and message.
     */
    public static X509Certificate loadCertificate(Context context, long accountId, long messageId) {
        // Held outside the try so the finally block can close the file on every path.
        FileInputStream is = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The certificate file's location per account and message comes from SmimeSignature.
            File certificateFile = SmimeSignature.getMessageCertificateFile(context, accountId, messageId);
            is = new FileInputStream(certificateFile);
            Certificate certificatecert = cf.generateCertificate(is);

            // A certificate that is not X.509, a parse failure or a missing file all end in a null
            // return.
            if (certificatecert instanceof X509Certificate) {
                return (X509Certificate) certificatecert;
            }
        } catch (CertificateException e) {
            LogUtils.e(TAG, "CertificateException: certificate error");
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "could not find the file");
        } finally {
            IOUtils.closeQuietly(is);
        }
        return null;
    }

    public static void deleteCertificate(Context context, long accountID) {
        // A null context or a negative id only logs; id zero is accepted.
        if (context == null || accountID < 0) {
            LogUtils.w(TAG, "context is null or account id is %d", accountID);
        } else {
            File certFile = SmimeKeyStore.getKeyStoreFile(context, accountID);
            // A missing file or a failed delete passes silently; only a successful delete is
            // logged.
            if (certFile != null && certFile.exists() && certFile.delete()) {
                LogUtils.w(TAG, "File delete success");
            }
        }
    }

    public MimeMessage loadDecodedMessage(Context context, Message message,
            SmimeCallback smimeCallback) throws MessagingException, InterruptedException {
        BufferedInputStream inputStream = null;
        try {
            // Reads the cached S/MIME file for the message's account and id. An absent or
            // unreadable file returns null rather than throwing.
            Uri fileAttachmentSmimeUri = Uri.fromFile(SmimeUtilities
                    .getSmimeFile(context, message.accountKey, message.id));
            if (!new File(fileAttachmentSmimeUri.getPath()).canRead()) {
                return null;
            }
            inputStream = new BufferedInputStream(new FileInputStream(fileAttachmentSmimeUri
                    .getPath()));
            // Parses the whole cached MIME structure from the buffered file stream before any
            // decoding begins.
            MimeMessage mimeMessage = new MimeMessage(inputStream);

            // Cancellation is checked before decoding and again after it, so a cancel that arrives
            // during the long decode still discards the result.
            checkCancelled(smimeCallback);
            // With S/MIME disabled, the parsed message is returned undecoded, and no callback
            // method fires.
            MimeMessage decoded = SmimeUtilities.isSmimeEnabled() ? decodeMessage(
                    context, mimeMessage, message, smimeCallback) : mimeMessage;
            checkCancelled(smimeCallback);
            return decoded;
        } catch (IOException e) {
            LogUtils.e(TAG, "Failed to decode smime message with IOException");
            throw new MessagingException(1);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while parsing or decoding a large message is turned into a
            // MessagingException, so it fails like any other decode error.
            LogUtils.w(TAG, "Smime: Failed to decode large message with OutOfMemoryError");
            throw new MessagingException("Failed to decode smime message: OutOfMemoryError");
        } catch (InterruptedException e) {
            // Cancelled by the caller: reported as such, not as a decode failure.
            throw e;
        } catch (Exception e) {
            // Any other failure becomes MessagingException code 0.
            LogUtils.e(TAG, "Failed to decode smime message with unkown exception ", e);
            throw new MessagingException(0);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    @VisibleForTesting
    MimeMessage decodeMessage(Context context, MimeMessage message, Message msg,
            SmimeCallback smimeCallback) {
        // res starts as the parsed message, and each stage may replace it.
        MimeMessage res = message;
        // The sender used for verification comes from the parsed From header, or from the first
        // address in the stored message's from field when that header yields nothing.
        String account = getFirstSenderAddress(message);

        if (TextUtils.isEmpty(account)) {
            account = Address.getFirstAddress(msg.from);
        }

        // Decryption runs first, and the signed test is applied to its result. A signed message
        // inside an encrypted envelope is therefore verified after decryption; if decryption
        // fails, res is still the envelope.
        if (SmimeUtilities.isEncrypted(message)) {
            res = decryptMessage(context, res, msg, smimeCallback);
        }
        if (SmimeUtilities.isSigned(res)) {
            res = verifyMessage(context, res, msg, account, smimeCallback);
        }
        return res;
    }

    private MimeMessage verifyMessage(Context context, MimeMessage message, Message msg,
            String account, SmimeCallback callback) {
        try {
            LogUtils.i(TAG, "verify message type: %s", message.getMimeType());
            // Checks for cancellation before any work, then hands the same callback to the
            // signature helper so it can stop long verifications.
            checkCancelled(callback);
            signature.setCancellable(callback);
            // Three shapes: multipart/signed is verified in place and the same message returned;
            // opaque-signed content is replaced by the extracted inner message; anything else is
            // reported as unsigned.
            if (SmimeUtilities.isSignatureType(message)) {
                handleVerifyResult(msg, callback,
                        verifySignedMultipart(context, message, msg, account, callback));
                return message;
            } else if (SmimeUtilities.isOpaqueSigned(message)) {
                return verifyOpaqueMessage(context, message, msg, account, callback);
            } else {
                finishUnsigned(msg, callback);
                return message;
            }
        } catch (MessagingException e) {
            // MessagingException and IOException are only logged here; control then falls to
            // finishUnsigned after the finally block.
            LogUtils.e(TAG, "verifyMessage: %s", e.getMessage());
        } catch (IOException e) {
            LogUtils.e(TAG, "verifyMessage: io error");
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "verifyMessage: thread is canceled");
            // A cancel returns the message without marking it or calling any callback.
            return message;
        } finally {
            // Delete the decrypted file
            deleteCachedFile(context, msg.id);
        }
        // Reached only after a caught MessagingException or IOException, so any verification
        // failure is reported as unsigned.
        finishUnsigned(msg, callback);
        return message;
    }

    private BinaryTempFileBody getBinaryBody(Part signedPart) throws MessagingException {
        // A null part, such as when findPart finds no signature part, becomes a
        // MessagingException.
        if (signedPart == null) {
            LogUtils.e(TAG, "signaturePart is empty");
            throw new MessagingException("signaturePart is empty");
        }
        Body signatureBody = signedPart.getBody();
        // Only BinaryTempFileBody is accepted, because callers need its size and stream to choose
        // between the in-memory and file paths.
        if (signatureBody instanceof BinaryTempFileBody) {
            return (BinaryTempFileBody) signatureBody;
        } else {
            LogUtils.e(TAG, "Body is not BinaryTempFileBody");
            throw new MessagingException("Body is not BinaryTempFileBody");
        }
    };

    /**
     * Throws InterruptedException if the callback reports that the operation was canceled.
     */
    private void checkCancelled(SmimeCallback smimeCallback) throws InterruptedException {
        // A null callback means the operation cannot be cancelled.
        if (smimeCallback != null) {
            smimeCallback.checkCanceled();
        }
    }

    private MimeMessage decryptMessage(Context context, MimeMessage message, Message msg,
            SmimeCallback smimeCallback) {
        LogUtils.i(TAG, "DecryptMessage start");
        boolean decrypted = false;
        BinaryTempFileBody binaryBody = null;
        InputStream in = null;
        OutputStream decryptedOutputStream = null;
        boolean readToByteArray = false;
        try {
            checkCancelled(smimeCallback);
            // The envelope's body must be a BinaryTempFileBody; otherwise getBinaryBody throws and
            // the decryption is reported as failed.
            binaryBody = getBinaryBody(message);
            // A body smaller than 5242880 is Base64-decoded in memory and decrypted into a
            // ByteArrayOutputStream. A larger body streams as is from the body and decrypts into
            // the per-message temporary file.
            readToByteArray = binaryBody.getSize() < 5242880L;
            in = openBodyStream(binaryBody, readToByteArray);
            decryptedOutputStream = openOutputStream(readToByteArray, context, msg.id);
            if (smimeCallback != null) {
                // onDecryptStart fires only once both streams are open, so setup failures reach
                // onDecryptFailed without a preceding start.
                smimeCallback.onDecryptStart();
            }
            cryptoImpl.setDecryptCancelable(smimeCallback);
            // The key is picked by the account's encryption certificate alias via getAccountEmail.
            // A message with no account throws MessagingException, which is reported as a decrypt
            // failure.
            decrypted = decryptStream(context, in, decryptedOutputStream,
                    getAccountEmail(context, msg.id));
            LogUtils.i(TAG, "decrypt message result %b", decrypted);
            // A false outcome marks the message as failed and returns the still-encrypted
            // envelope.
            if (!decrypted) {
                finishDecrypt(msg, smimeCallback);
                return message;
            }
            // On success parseDecrypted builds the new message, marks it decrypted and notifies
            // the callback.
            MimeMessage parsedMessage = parseDecrypted(context, msg, decryptedOutputStream,
                    smimeCallback);
            return parsedMessage;
        } catch (InterruptedException e) {
            // A cancel returns the envelope without marking the message or calling
            // onDecryptFailed.
            LogUtils.e(TAG, "decryptMessage was canceled");
            return message;
        } catch (MessagingException e) {
            // This and the two catches below only log; control reaches finishDecrypt after the
            // finally block.
            LogUtils.e(TAG, "decryptMessage: MessagingException %s", e.getMessage());
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "decryptMessage: file is not found");
        } catch (IOException e) {
            LogUtils.e(TAG, "decryptMessage: IOException");
        } finally {
            // The finally block runs after parseDecrypted has already consumed the decrypted data,
            // so the temporary file can be deleted here.
            IOUtils.closeQuietly(decryptedOutputStream);
            IOUtils.closeQuietly(in);
            deleteCachedFile(context, msg.id);
        }
        // Reached only after a caught MessagingException or IOException, FileNotFoundException
        // included.
        finishDecrypt(msg, smimeCallback);
        return message;
    }

    private MimeMessage verifyOpaqueMessage(Context context, MimeMessage message,
            Message msg, String account, SmimeCallback callback) throws MessagingException,
            IOException, InterruptedException {
        int result;
        InputStream in = null;
        OutputStream verifyOutputStream = null;
        InputStream decryptedStream = null;
        BinaryTempFileBody binaryBody;
        boolean readToByteArray;
        try {
            binaryBody = getBinaryBody(message);
            // Uses the same size threshold as decryption: small bodies are decoded from Base64 in
            // memory, larger ones go through the temporary file.
            readToByteArray = binaryBody.getSize() < 5242880L;
            in = openBodyStream(binaryBody, readToByteArray);
            verifyOutputStream = openOutputStream(readToByteArray, context, msg.id);
            notifyStarted(callback);
            // The library writes the extracted content to verifyOutputStream, and a result above
            // zero means verified. verifyOpaqueSignature closes both streams before returning; a
            // ByteArrayOutputStream keeps its bytes after close, and the file is complete on disk.
            result = verifyOpaqueSignature(context, account, in, verifyOutputStream, msg);
            LogUtils.i(TAG, "verify opaque message result: %d", result);
            if (result > 0) {
                // Reads the extracted content back from wherever it was written: the in-memory
                // buffer or the per-message temporary file.
                if (verifyOutputStream instanceof ByteArrayOutputStream) {
                     decryptedStream =
                             new ByteArrayInputStream(((ByteArrayOutputStream)verifyOutputStream)
                                    .toByteArray());
                } else {
                     decryptedStream = new BufferedInputStream(new
                            FileInputStream(getDecryptOutputFile(context, msg.id)));
                }
                checkCancelled(callback);
                // The parsed inner content replaces the opaque-signed wrapper as the returned
                // message.
                message = new MimeMessage(decryptedStream);
                finishVerifyResult(msg, callback, result);
            } else {
                // A result of zero or less leaves the original message in place and reports it as
                // unsigned.
                finishUnsigned(msg, callback);
            }
            return message;
        } finally {
            // Exceptions pass through to verifyMessage, which logs them, reports the message as
            // unsigned and deletes the temporary file.
            IOUtils.closeQuietly(decryptedStream);
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(verifyOutputStream);
        }
    }

    private String getFirstSenderAddress(MimeMessage message) {
        // Returns an empty string when there is no From header, which lets decodeMessage fall back
        // to the stored sender.
        Address[] senders = message.getFrom();
        if (senders != null && senders.length > 0) {
            return senders[0].getAddress();
        }
        return "";
    }

    private byte[] bodyToBytes(Body body) throws MessagingException {
        ByteArrayOutputStream baos = null;
        // A null body gives null rather than an exception; openBodyStream turns that into a
        // MessagingException.
        if (body == null) {
            return null;
        }
        try {
            baos = new ByteArrayOutputStream();
            // Serializes the whole body into memory, so this path is used only for bodies under
            // the size threshold.
            body.writeTo(baos);
            baos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            StringBuilder message = new StringBuilder(
                    "failed to get byte from body with IOException");
            LogUtils.e(TAG, message.toString());
            throw new MessagingException(1);
        } finally {
            IOUtils.closeQuietly(baos);
        }
    }

    private byte[] partToBytes(Part bodyPart) throws MessagingException {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Writes the part's headers as well as its body, because a detached signature covers
            // the whole signed MIME entity.
            bodyPart.writeTo(baos);
            baos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            StringBuilder message = new StringBuilder(
                    "failed to get byte with IOException");
            LogUtils.e(TAG, message.toString());
            throw new MessagingException(1);
        } finally {
            IOUtils.closeQuietly(baos);
        }
    }

    private InputStream openBodyStream(BinaryTempFileBody body, boolean readToByteArray)
            throws MessagingException, FileNotFoundException {
        // Only the in-memory path Base64-decodes here; the file path returns the body's stream
        // unchanged.
        if (readToByteArray) {
            byte[] data = bodyToBytes(body);
            if (data == null) {
                LogUtils.e(TAG, "Could not get data from body");
                throw new MessagingException("Could not get data from body");
            }
            // Base64.DEFAULT tolerates the line breaks found in MIME-encoded bodies.
            return new Base64InputStream(new ByteArrayInputStream(data), Base64.DEFAULT);
        } else {
            return body.getInputStream();
        }
    }

    private OutputStream openOutputStream(boolean fromByteArray, Context context, long msgKey)
            throws FileNotFoundException {
        if (fromByteArray) {
            // 1024 is only the starting capacity; the buffer grows as the library writes.
            return new ByteArrayOutputStream(1024);
        } else {
            // Opening the FileOutputStream truncates any leftover temporary file with the same
            // name.
            return new FileOutputStream(getDecryptOutputFile(context, msgKey));
        }
    }

    private Part findPart(Multipart multiPart, boolean signData) {
        Part dataPart = null;
        // Returns the first part whose signature-type test equals signData. For parts [text body,
        // signature], signData true returns index 1 and false returns index 0; with no match the
        // result is null.
        for (int i = 0, count = multiPart.getCount(); i < count; i++) {
            BodyPart bodyPart = multiPart.getBodyPart(i);
            if (SmimeUtilities.isSignatureType(bodyPart) == signData) {
                dataPart = bodyPart;
                break;
            }
        }
        return dataPart;
    }

    private int verifySignedMultipart(Context context, MimeMessage message, Message msg,
            String account, SmimeCallback callback) throws MessagingException,
            FileNotFoundException, InterruptedException {
        Body body = message.getBody();
        Part dataPart;
        // A body that is not multipart returns 0, which the caller reports as unsigned.
        if (!(body instanceof Multipart)) {
            LogUtils.w(TAG, "body is not Multipart, cannot verify message");
            return 0;
        }
        Multipart multipart = (Multipart) body;
        InputStream signatureStream = null;
        InputStream dataStream = null;
        int result;
        try {
            // A missing signature part makes getBinaryBody throw MessagingException, which
            // verifyMessage reports as unsigned.
            BinaryTempFileBody binaryBody = getBinaryBody(findPart(multipart, true));
            boolean readToByteArray = binaryBody.getSize() < 5242880L;
            signatureStream = openBodyStream(binaryBody, readToByteArray);
            dataPart = findPart(multipart, false);
            if (dataPart != null) {
                // The data part is always copied fully into memory, whatever its size.
                dataStream = new ByteArrayInputStream(partToBytes(dataPart));
                notifyStarted(callback);
                // With no sender address known, the library is not called and the result is 0.
                if (!TextUtils.isEmpty(account)) {
                    result = verifySignature(context, account, dataStream, signatureStream,
                        msg);
                } else {
                    result = 0;
                }
            } else {
                LogUtils.e(TAG, "No data part");
                result = 0;
            }
            LogUtils.i(TAG, "verified result: %d", result);
        } finally {
            IOUtils.closeQuietly(dataStream);
            IOUtils.closeQuietly(signatureStream);
        }
        return result;
    }

    private void notifyStarted(SmimeCallback callback) throws InterruptedException {
        if (callback != null) {
            callback.onVerifyStart();
            // The start notice comes before the cancel check, so a cancelled verification still
            // reports that it started.
            callback.checkCanceled();
        }
    }

    private int verifySignature(Context context, String account, InputStream data,
            InputStream signature, Message msg) {
        // Stays 0 when any caught exception occurs, so a failed verification counts as unsigned.
        int result = 0;
        final SettableFuture<Integer> future = SettableFuture.create();
        try {
            this.signature.verifyDetached(data, signature, account, new SmimeCallBackHelper() {
                @Override
                public void finishVerifyResult(int res) {
                    future.set((Integer) res);
                }
            }, context, msg);
            // Blocks until finishVerifyResult fires with the library's result code.
            result = future.get();
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "verify failed, thread is interrupted");
        } catch (ExecutionException e) {
            LogUtils.e(TAG, "verify failed, cannot get the future");
        } catch (SecurityException se) {
            LogUtils.e(TAG, "verify failed, try to check the permissions");
        }
        return result;
    }

    private void handleVerifyResult(Message msg, SmimeCallback callback, int result) {
        // Any result above zero counts as verified; zero or less counts as unsigned.
        if (result > 0) {
            finishVerifyResult(msg, callback, result);
        } else {
            finishUnsigned(msg, callback);
        }
    }

    private void finishUnsigned(Message msg, SmimeCallback callback) {
        msg.markUnverified();
        if (callback != null) {
            callback.onVerifyError();
        }
    }

    private void finishVerifyResult(Message msg, SmimeCallback callback, int result) {
        msg.markVerified();
        if (callback != null) {
            // Bit 2 selects between trusted and still-to-check. Result 1 gives markVerified plus
            // onVerifyTrust; result 3 gives markVerified plus onVerifySuccess.
            if ((result & 2) == 0) {
                callback.onVerifyTrust();
            } else {
                callback.onVerifySuccess();
            }
        }
    }

    private void finishParse(Message msg, SmimeCallback callback) {
        // Called only after the decrypted content has parsed, so a parse failure never marks the
        // message as decrypted.
        msg.markDecrypted();
        if (callback != null) {
            callback.onDecryptSuccess();
        }
    }

    private void finishDecrypt(Message msg, SmimeCallback callback) {
        msg.markDecryptFailed();
        if (callback != null) {
            callback.onDecryptFailed();
        }
    }

    private boolean decryptStream(Context context, InputStream inSteam, OutputStream out,
            String account) {
        String message = "tryDecryptMessage: illegal argument error";
        final SettableFuture<Boolean> future = SettableFuture.create();
        try {
            // The library reports success through finishDecrypt, and get() blocks until then.
            cryptoImpl.decrypt(inSteam, account, out, new SmimeCallBackHelper() {
                @Override
                public void finishDecrypt(boolean success) {
                    future.set(success);
                }
            }, context);
            return future.get();
        } catch (NoSuchAlgorithmException e) {
            message = "tryDecryptMessage: device does not support this algorithm";
        } catch (SecurityException se) {
            message = "tryDecryptMessage: permission denied";
        } catch (ExecutionException e) {
            message = "tryDecryptMessage: cannot get the future";
        } catch (InterruptedException e) {
            message = "tryDecryptMessage: thread is interrupted";
        } catch (IllegalArgumentException iae) {
            message = "tryDecryptMessage: illegal argument error";
        }
        // Reached only through one of the catches above, each of which has set the message to log;
        // the method then reports failure.
        LogUtils.e(TAG, message);
        return false;
    }

    private void deleteCachedFile(Context context, long accountId) {
        // Deletes the file named by getDecryptOutputFile for the given key; callers pass a message
        // id, and a missing file is skipped.
        File decryptOutput = getDecryptOutputFile(context, accountId);
        if (decryptOutput.exists()) {
            if (!decryptOutput.delete()) {
                LogUtils.e(TAG, "delete cached file failed!");
            }
        }
    }

    private MimeMessage parseDecrypted(Context context, Message msg, OutputStream decryptedStream,
            SmimeCallback callback) throws IOException, InterruptedException {
        InputStream decryptedInputStream = null;
        try {
            // Reads the decrypted content from the in-memory buffer when one was used, otherwise
            // from the per-message temporary file.
            if (decryptedStream instanceof ByteArrayOutputStream) {
                decryptedInputStream = new ByteArrayInputStream(
                        ((ByteArrayOutputStream) decryptedStream).toByteArray());
            } else {
                try {
                    decryptedInputStream = new BufferedInputStream(new FileInputStream(
                            getDecryptOutputFile(context, msg.id)));
                } catch (OutOfMemoryError e) {
                    /**
                     * Too much memory used to create the buffer so use a regular file
                     * input stream instead.
                     */
                    LogUtils.e(TAG, "file is too large, memory error");
                    // An OutOfMemoryError while creating the buffered stream falls back to an
                    // unbuffered FileInputStream on the same file.
                    decryptedInputStream = new FileInputStream(getDecryptOutputFile(
                            context, msg.id));
                }
            }
            // A last cancellation check before the potentially large parse.
            checkCancelled(callback);
            MimeMessage decryptedMimeMessage = new MimeMessage(decryptedInputStream);
            // The message is marked decrypted only after parsing succeeds. A parse IOException
            // propagates, and decryptMessage then reports the decryption as failed.
            finishParse(msg, callback);
            return decryptedMimeMessage;
        } finally {
            IOUtils.closeQuietly(decryptedInputStream);
        }
    }

    private File getDecryptOutputFile(Context context, long msgKey) {
        // One name per key in the app's cache directory; key 42 gives "42_decrypt_output.tmp".
        // Decryption and opaque verification of the same message therefore share this file.
        return new File(context.getCacheDir(), msgKey + "_decrypt_output.tmp");
    }

    private String getAccountEmail(Context context, long msgKey) throws MessagingException {
        String account = null;
        // Finds the account through the message id; the returned value is that account's
        // encryption certificate alias, not its address.
        Account accountInfo = Account.getAccountForMessageId(context, msgKey);
        if (accountInfo != null) {
            account = accountInfo.getEncryptionCertificateAlias();
        } else {
            LogUtils.e(TAG, "No account for messageId %d", msgKey);
            throw new MessagingException("No account for messageId ");
        }
        return account;
    }

    private int verifyOpaqueSignature(Context context, String account, InputStream dataStream,
            OutputStream decryptedStream, Message msg) {
        int result = 0;
        // The library reports its result through finishVerifyResult, and get() below blocks until
        // it does.
        final SettableFuture<Integer> future = SettableFuture.create();
        try {
            signature.verifyOpaque(dataStream, account, decryptedStream, new SmimeCallBackHelper() {
                @Override
                public void finishVerifyResult(int res) {
                    future.set((Integer) res);
                }
            }, context, msg);
            result = future.get();
        } catch (ExecutionException e) {
            LogUtils.e(TAG, "verifyOpaqueMessage: cannot get the future");
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "verifyOpaqueMessage: thread is interrupted");
        } catch (SecurityException se) {
            LogUtils.e(TAG, "verifyOpaqueMessage: permission denied");
        } catch (Exception e) {
            // The broad catch means any failure yields 0, so verifyOpaqueMessage treats the
            // message as unsigned.
            LogUtils.e(TAG, "verifyOpaqueMessage: unknown exception");
        } finally {
            // Closes both streams; verifyOpaqueMessage then reads the output back from the
            // buffer's bytes or from the completed file.
            IOUtils.closeQuietly(dataStream);
            IOUtils.closeQuietly(decryptedStream);
        }
        return result;
    }


    public static Crypto.CryptoAlgorithm defaultCryptoAlgorithm() {
        // Used when neither the policy nor the account sets an encryption algorithm
        return Crypto.CryptoAlgorithm.AES_128_CBC;
    }

    /**
     * Public name for defaultCryptoAlgorithm, returning the same AES_128_CBC value.
     */
    public static Crypto.CryptoAlgorithm getDefaultEncryptionAlgorithm() {
        return defaultCryptoAlgorithm();
    }

    /**
     * Public name for defaultSignatureAlgorithm, returning the same RSA_SHA256 value.
     */
    public static Signature.SignatureAlgorithm getDefaultSigningAlgorithm() {
        return defaultSignatureAlgorithm();
    }

    public static Signature.SignatureAlgorithm defaultSignatureAlgorithm() {
        // Used when neither the policy nor the account sets a signature algorithm
        return Signature.SignatureAlgorithm.RSA_SHA256;
    }
}
