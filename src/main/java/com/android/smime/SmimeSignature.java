/*
 * Signs outgoing mail and verifies incoming S/MIME signatures with Bouncy Castle's CMS classes.
 * sign takes a private key and chain from the Android KeyChain and streams the message through a
 * CMS generator into base64 output. verifyDetached and verifyOpaque parse the signature, run the
 * shared verify step and report an int to the callback: 0 on any failure, VERIFIED, or VERIFIED
 * plus TRUSTED. verify also stores the first signer's certificate in a per-message file and,
 * through isTrusted, compares it with the sender's stored certificate or the system trust store.
 * An optional Cancellable, set beforehand, is checked once at the start of each verification.
 */
package com.android.smime;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.android.baseutils.LogUtils;
import com.android.email.security.SmimeCallBackHelper;
import com.android.email.security.SmimeController;
import com.android.emailcommon.provider.EmailContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

/**
 * S/MIME signatures (CMS SignedData): signs with a private key from the system KeyChain and
 * verifies detached and opaque signatures, keeping the signer's certificate of each message so the
 * user can trust it. Certificates of contacts live in the account's key store.
 */
public class SmimeSignature extends SmimeKeyStore implements Signature {
    private static final String TAG = "SmimeSignature";
    /** Verification results, as SmimeController reads them. */
    private static final int VERIFIED = 1;
    /**
     * A bit flag added to VERIFIED, so a message that is both verified and trusted yields 1 | 2 =
     * 3.
     */
    private static final int TRUSTED = 2;

    /**
     * Consulted by throwIfCancelled at the start of each verify method; while null, verification
     * cannot be cancelled.
     */
    private SmimeController.Cancellable cancellable;

    static {
        // The check skips registration when a Bouncy Castle provider is already installed, so it
        // is never added twice.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** Where the signer certificate of a verified message is kept. */
    public static File getMessageCertificateFile(Context context, long accountId, long messageId) {
        // The name comes from the two ids, e.g. account 3 and message 42 give 3_42_signer.cer in
        // the app's files directory; saveMessageCertificate overwrites it on each verification.
        return new File(context.getFilesDir(), accountId + "_" + messageId + "_signer.cer");
    }

    /**
     * Takes effect for later verifyDetached and verifyOpaque calls on this instance.
     */
    public void setCancellable(SmimeController.Cancellable cancellable) {
        this.cancellable = cancellable;
    }

    /** Checks that the KeyChain certificate chain of the alias exists and is valid now. */
    public void validateCertificates(String alias, Context context, long accountId)
            throws CertificateException {
        X509Certificate[] chain;
        try {
            // KeyChain calls can block on the system key service and must not run on the main
            // thread; the failure is rethrown as a CertificateException that keeps the cause.
            chain = KeyChain.getCertificateChain(context, alias);
        } catch (KeyChainException | InterruptedException e) {
            throw new CertificateException("No certificate chain for " + alias, e);
        }
        // An unknown alias can also come back as null rather than an exception, hence both checks.
        if (chain == null || chain.length == 0) {
            throw new CertificateException("No certificate chain for " + alias);
        }
        for (X509Certificate certificate : chain) {
            // Throws CertificateExpiredException or CertificateNotYetValidException, both
            // CertificateException subclasses, at the first certificate outside its validity
            // window.
            certificate.checkValidity();
        }
    }

    public void saveCertificates(X509Certificate[] chain, String alias, Context context,
            long accountId) throws CertificateException {
        saveCertificateChain2(chain, alias, context, accountId);
    }

    public X509Certificate[] getCertificateChain(String alias, Context context, long accountId) {
        return getCertificateChainForEmail(alias, context, accountId);
    }

    /**
     * Maps the algorithm to a MessageDigest name: SHA-1 for both SHA-1 variants, SHA-384 and
     * SHA-512 for those RSA variants, and SHA-256 for every other value, including DSA_SHA256 and
     * RSASSA_PSS_SHA256.
     */
    public String getDigestName(SignatureAlgorithm algorithm) {
        switch (algorithm) {
            case RSA_SHA1:
            case DSA_SHA1:
                return "SHA-1";
            case RSA_SHA384:
                return "SHA-384";
            case RSA_SHA512:
                return "SHA-512";
            default:
                return "SHA-256";
        }
    }

    /**
     * Gives JCA signature names for JcaContentSignerBuilder, pairing with getDigestName: e.g.
     * RSA_SHA384 gives SHA384withRSA here and SHA-384 there. Values not listed fall to
     * SHA256withRSA.
     */
    private static String jcaName(SignatureAlgorithm algorithm) {
        switch (algorithm) {
            case DSA_SHA256:
                return "SHA256withDSA";
            case RSASSA_PSS_SHA256:
                return "SHA256withRSAandMGF1";
            case RSA_SHA1:
                return "SHA1withRSA";
            case DSA_SHA1:
                return "SHA1withDSA";
            case RSA_SHA384:
                return "SHA384withRSA";
            case RSA_SHA512:
                return "SHA512withRSA";
            default:
                return "SHA256withRSA";
        }
    }

    /**
     * Signs the message with the KeyChain key of the alias and writes the CMS SignedData, base64
     * with CRLF lines: without the content (detached) unless encapsulate.
     */
    public void sign(InputStream message, SignatureAlgorithm algorithm, String alias,
            boolean encapsulate, OutputStream out, SmimeCallBackHelper callback, Context context)
            throws InvalidAlgorithmParameterException, IOException {
        // Null arguments are rejected before any KeyChain access.
        if (message == null || algorithm == null || alias == null || out == null) {
            throw new IllegalArgumentException("invalid parameter");
        }
        PrivateKey key;
        X509Certificate[] chain;
        try {
            // Key and chain are fetched separately. chain[0] is taken as the signer's own
            // certificate, and the whole chain is embedded in the output.
            key = KeyChain.getPrivateKey(context, alias);
            chain = KeyChain.getCertificateChain(context, alias);
        } catch (KeyChainException | InterruptedException e) {
            throw new IllegalArgumentException("no key for alias " + alias, e);
        }
        if (key == null || chain == null || chain.length == 0) {
            throw new IllegalArgumentException("no key for alias " + alias);
        }
        try {
            SmimeSignedGenerator generator = new SmimeSignedGenerator();
            generator.addCertificateStore(new JcaCertStore(Arrays.asList(chain)));
            // The signer info combines the default digest calculator provider with a content
            // signer of the chosen JCA algorithm bound to the private key; chain[0] identifies the
            // signer.
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder(jcaName(algorithm)).build(key), chain[0]));
            CMSSignedDataStreamGenerator streamGenerator = generator.createGenerator();
            // NO_CLOSE leaves out open when base64 is closed, so the caller keeps ownership of
            // out. CRLF ends each encoded line with CR LF.
            Base64OutputStream base64 = new Base64OutputStream(out, Base64.CRLF | Base64.NO_CLOSE);
            // With encapsulate true the content is embedded (opaque); with false only signer data
            // and certificates are written (detached).
            OutputStream signed = streamGenerator.open(base64, encapsulate);
            IOUtils.copy(message, signed);
            // The order matters: closing the CMS stream writes the signature and closing
            // structures into base64, and only after that may base64 be closed to flush its last
            // partial block and padding.
            signed.close();
            base64.close();
        } catch (OperatorCreationException | CMSException | CertificateException e) {
            LogUtils.e(TAG, "sign failed: %s", e.toString());
            // Builder, CMS and certificate-encoding failures surface as
            // InvalidAlgorithmParameterException carrying only the message; IOExceptions from the
            // streams propagate unchanged.
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
        // Reached only after a complete write; every failure path throws instead of reporting
        // false.
        callback.finishSign(true);
    }

    /** Verifies a detached signature of the data; the result goes to the callback. */
    public void verifyDetached(InputStream data, InputStream signature, String account,
            SmimeCallBackHelper callback, Context context, EmailContent.Message message) {
        // 0 is reported alike for parse errors, I/O errors, cancellation and failed signatures.
        int result = 0;
        try {
            throwIfCancelled();
            // The whole data stream is read into memory and paired with the separate signature
            // stream.
            CMSSignedData signed = new CMSSignedData(
                    new CMSProcessableByteArray(IOUtils.toByteArray(data)), signature);
            result = verify(signed, account, context, message);
        } catch (CMSException | IOException | InterruptedException e) {
            LogUtils.w(TAG, "verifyDetached failed: %s", e.toString());
        }
        // Called on every path, failure included.
        callback.finishVerifyResult(result);
    }

    /** Verifies an opaque signed message and writes its content to out. */
    public void verifyOpaque(InputStream data, String account, OutputStream out,
            SmimeCallBackHelper callback, Context context, EmailContent.Message message) {
        int result = 0;
        try {
            throwIfCancelled();
            // Here the content travels inside the CMS structure, so only one stream is parsed.
            CMSSignedData signed = new CMSSignedData(data);
            result = verify(signed, account, context, message);
            // The content is written whenever parsing succeeds, whatever verify returned;
            // getSignedContent is null when nothing is encapsulated.
            if (signed.getSignedContent() != null) {
                signed.getSignedContent().write(out);
                out.flush();
            }
        } catch (CMSException | IOException | InterruptedException e) {
            LogUtils.w(TAG, "verifyOpaque failed: %s", e.toString());
            // If writing fails partway, part of the content may already be in out; the result is
            // still reset to 0.
            result = 0;
        }
        callback.finishVerifyResult(result);
    }

    private void throwIfCancelled() throws InterruptedException {
        // Reads the field once, so the null check and the call use the same object even if
        // setCancellable runs in between; the Cancellable decides whether to throw.
        SmimeController.Cancellable current = cancellable;
        if (current != null) {
            current.throwIfCancelled();
        }
    }

    /**
     * VERIFIED when every signer's signature checks out with its certificate; TRUSTED as well when
     * the signer certificate is the one stored for the sender, or it is issued to the sender and
     * the system trusts its chain.
     */
    @SuppressWarnings("unchecked")
    private int verify(CMSSignedData signed, String sender, Context context,
            EmailContent.Message message) {
        // Signer certificates are looked up by SignerId among the certificates embedded in the
        // message, not in the local key store.
        Store<X509CertificateHolder> certificates = signed.getCertificates();
        X509Certificate signerCertificate = null;
        Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
        // A SignedData with no signers counts as unverified.
        if (signers.isEmpty()) {
            return 0;
        }
        try {
            for (SignerInformation signer : signers) {
                // Every signer needs a matching embedded certificate and a valid signature; a
                // single failure makes the whole result 0.
                Collection<X509CertificateHolder> matches = certificates.getMatches(signer.getSID());
                if (matches.isEmpty()) {
                    return 0;
                }
                // Only the first matching certificate is used.
                X509CertificateHolder holder = matches.iterator().next();
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder))) {
                    return 0;
                }
                // Keeps the first signer's certificate; because every signer must have had a
                // match, it is non-null after the loop.
                if (signerCertificate == null) {
                    signerCertificate = new JcaX509CertificateConverter().getCertificate(holder);
                }
            }
        } catch (OperatorCreationException | CMSException | CertificateException e) {
            LogUtils.w(TAG, "verify failed: %s", e.toString());
            return 0;
        }
        int result = VERIFIED;
        // Without a message the result stays VERIFIED: nothing is saved and trust is not checked.
        if (message != null) {
            saveMessageCertificate(context, message, signerCertificate);
            // Trust is checked against the message's account, e.g. a valid signature whose
            // certificate matches the stored one yields 3.
            if (isTrusted(context, sender, message.accountKey, signerCertificate)) {
                result |= TRUSTED;
            }
        }
        return result;
    }

    private boolean isTrusted(Context context, String sender, long accountId,
            X509Certificate certificate) {
        try {
            // First path: the certificate equals the one stored for the sender in this account.
            // Lookup errors are swallowed so that the system check still runs.
            if (sender != null && !sender.isEmpty()) {
                Certificate stored = getCertificateForEmail(sender, context, accountId);
                if (certificate.equals(stored)) {
                    return true;
                }
            }
        } catch (CertificateException | IllegalArgumentException e) {
            // no stored certificate for the sender
        }
        try {
            // Second path: the sender address must appear in the certificate and the system must
            // trust it; a null sender fails here.
            if (sender == null || !hasEmail(certificate, sender)) {
                return false;
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initializes the factory with the platform's default trusted CAs.
            factory.init((KeyStore) null);
            // Only the first X509TrustManager is consulted. checkServerTrusted gets a
            // one-certificate chain with the key algorithm, e.g. RSA, as auth type, and throws on
            // rejection, which the catch turns into false.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    ((X509TrustManager) manager).checkServerTrusted(
                            new X509Certificate[] {certificate}, certificate.getPublicKey()
                                    .getAlgorithm());
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "signer not trusted by the system: %s", e.toString());
        }
        return false;
    }

    private static boolean hasEmail(X509Certificate certificate, String email)
            throws CertificateException {
        Collection<List<?>> names = certificate.getSubjectAlternativeNames();
        if (names != null) {
            for (List<?> name : names) {
                if (name.size() > 1 && Integer.valueOf(1).equals(name.get(0))
                        && email.equalsIgnoreCase(String.valueOf(name.get(1)))) {
                    return true;
                }
            }
        }
        // Falls back to emailAddress attributes in the subject DN. Parsing errors propagate as
        // CertificateException.
        for (RDN rdn : new JcaX509CertificateHolder(certificate).getSubject()
                .getRDNs(BCStyle.EmailAddress)) {
            if (email.equalsIgnoreCase(IETFUtils.valueToString(rdn.getFirst().getValue()))) {
                return true;
            }
        }
        return false;
    }

    private void saveMessageCertificate(Context context, EmailContent.Message message,
            X509Certificate certificate) {
        // getEncoded gives the DER bytes and any existing file is replaced; failures are only
        // logged and leave the verify result unchanged.
        File file = getMessageCertificateFile(context, message.accountKey, message.id);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(certificate.getEncoded());
        } catch (IOException | CertificateException e) {
            LogUtils.w(TAG, "could not keep the signer certificate: %s", e.toString());
        }
    }
}
