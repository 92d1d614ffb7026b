/*
 * Stores and looks up certificate chains per account in a BKS key store file named after the
 * account id in the app's files directory. Entries are keyed by an alias made of "chain:" plus the
 * lowercased, validated email address. Reads go through getKeyStore, which loads the file and
 * keeps one KeyStore per account in a static LRU cache. Writes load the store with create set,
 * change one entry and write the whole store back to the file. Saving and removing hold the class
 * lock across load, change and save, the same lock getKeyStore takes, so these steps do not
 * interleave between threads.
 */
package com.android.smime;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.commons.io.IOUtils;

/**
 * Class SmimeKeyStore.
 * Keeps certificate chains per account in a BKS key store file.
 */
public class SmimeKeyStore implements InterfaceKeyStore {
    /**
     * Prefix of every chain alias; saved, looked-up and removed entries all use it, so changing it
     * hides entries already in existing files.
     */
    private static final String CHAIN_PREFIX = "chain:";
    private static final String TAG = "SmimeKeyStore";
    /**
     * Keys are account ids. LruCache counts each entry as one by default, so 70 * 1024 allows up
     * to 71680 account stores before the least recently used one is evicted.
     */
    private static volatile LruCache<Long, KeyStore> keyStoreCache = new LruCache<>(70 * 1024);

    /**
     * Returns the chain under alias with each certificate re-parsed from its encoded bytes by an
     * X.509 factory. It returns null if the store cannot be loaded, the alias has no chain, or
     * parsing fails; a parsed certificate that is not X509 leaves its slot null.
     */
    private X509Certificate[] getX509CertificateChain(String alias,
                                                      Context context,
                                                      long accountId) {
        try {
            // create is false, so a missing or empty store file raises a KeyStoreException, which
            // as a GeneralSecurityException ends in the null return below.
            final KeyStore keyStore = getKeyStore(false, context, accountId);
            final Certificate[] chain = keyStore.getCertificateChain(alias);
            if (chain == null) {
                LogUtils.w(TAG, "getCertificateChain null!");
                return null;
            }
            final X509Certificate[] x509Chain = new X509Certificate[chain.length];
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            for (int i = 0, j = chain.length; i < j; i++) {
                final Certificate certificate = certificateFactory
                    .generateCertificate(new ByteArrayInputStream(chain[i].getEncoded()));
                if (certificate instanceof X509Certificate) {
                    x509Chain[i] = (X509Certificate)certificate;
                }
            }
            return x509Chain;
        } catch (GeneralSecurityException e) {
            LogUtils.w(TAG, "getCertificateChain failed!" + e.toString());
            return null;
        }
    }

    private String makeChainAlias(String prefix, String emailAddress) {
        try {
            return prefix + SmimeUtilities.normalizeAddress(emailAddress);
        } catch (MessagingException e) {
            LogUtils.e(TAG, "bad email address");
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Returns null when the alias has no entry; a store that cannot be opened surfaces as
     * CertificateException.
     */
    private Certificate getCertificateByAlias(String alias, Context context, long accountId)
        throws CertificateException {
        if (alias == null) {
            throw new IllegalArgumentException("alias == null");
        }
        try {
            return getKeyStore(false, context, accountId).getCertificate(alias);
        } catch (GeneralSecurityException e) {
            throw new CertificateException("getCertificateGeneric() failed");
        }
    }

    /**
     * Loads the store file on each call. On a cache miss the loaded store is cached; on a hit the
     * fresh store replaces the cached one only when their entry counts differ. The object returned
     * is the one left in the cache, so callers that change it change the cached copy too.
     */
    private KeyStore getKeyStore(boolean create, Context context,
                                              long accountId) throws KeyStoreException {
        synchronized (SmimeKeyStore.class) {
            KeyStore value;
            if (keyStoreCache.get(accountId) == null) {
                value = openKeyStore2(create, context, accountId);
                keyStoreCache.put(accountId, value);
            } else {
                value = openKeyStore2(create, context, accountId);
                if (keyStoreCache.get(accountId).size() != value.size()) {
                    keyStoreCache.put(accountId, value);
                }
            }
            return keyStoreCache.get(accountId);
        }
    }

    /**
     * One file per account; for example, account 7 gives "7_keystore.bc" under the files
     * directory, whether or not the file exists yet.
     */
    public static File getKeyStoreFile(Context context, long accountId) {
        return new File(context.getFilesDir(), accountId + "_keystore.bc");
    }

    /**
     * Opens a fresh BKS store from the account's file with no password. A missing or zero-length
     * file yields an empty store when create is true and a KeyStoreException otherwise.
     */
    private KeyStore openKeyStore2(boolean create, Context context,
                                   long accountId) throws KeyStoreException {
        FileInputStream fis = null;
        try {
            final KeyStore keyStore = KeyStore.getInstance("BKS");

            final File keyStoreFile = getKeyStoreFile(context, accountId);
            // A zero-length file counts as missing, so a file left empty is treated like no file.
            if (keyStoreFile.exists() && keyStoreFile.length() > 0L) {
                fis =  new FileInputStream(keyStoreFile);
                keyStore.load(fis, null);
            } else {
                if (create) {
                    keyStore.load(null);
                } else {
                    throw new KeyStoreException("keystore not found");
                }
            }

            return keyStore;
        } catch (GeneralSecurityException e) {
            // Load and parse failures are rethrown as KeyStoreException so callers handle a single
            // exception type.
            throw new KeyStoreException("openKeyStore() failed" + e.getMessage());
        } catch (IOException ignore) {
            throw new KeyStoreException("IOException:openKeyStore() failed");
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Writes the whole store over the account file with no password, first creating the file with
     * owner-only read and write if it is absent; the store must already be loaded.
     */
    private void saveKeyStore2(KeyStore trustStore, Context context,
                               long accountId) throws KeyStoreException {
        if (trustStore == null) {
            throw new IllegalArgumentException("trustStore == null");
        }
        FileOutputStream fos = null;
        try {

            final File keyStoreFile = getKeyStoreFile(context, accountId);
            if (!keyStoreFile.exists()) {
                if (!keyStoreFile.createNewFile()) {
                    throw new KeyStoreException("Could not create keystore file!");
                }
                // ownerOnly true limits access to the app's own user; if either call fails, the
                // new empty file stays and nothing is written to it.
                boolean resultRead = keyStoreFile.setReadable(true, true);
                boolean resultWrite = keyStoreFile.setWritable(true, true);
                if (!resultRead || !resultWrite) {
                    throw new KeyStoreException("keystore file authority failed.");
                }
            }
            // Opening the stream truncates the existing file, so the file holds only the store
            // written next.
            fos = new FileOutputStream(keyStoreFile);
            trustStore.store(fos, null);
        } catch (IOException e) {
            throw new KeyStoreException("saveKeyStore() failed IOException");
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException("saveKeyStore() failed" + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "saveKeyStore() fos close failed.");
                }
            }
        }
    }

    /**
     * get certificate from KeyChain
     *
     * @param context context using context
     * @param alias key alias
     * @return if error or exception, return null
     */
    public Certificate getKeyChainCertificate(Context context, String alias) {
        // A null or empty alias returns null without calling KeyChain.
        if (TextUtils.isEmpty(alias)) {
            return null;
        }
        try {
            X509Certificate[] certs = KeyChain.getCertificateChain(context, alias);
            if (certs == null || certs.length <= 0) {
                return null;
            }
            // Only the first certificate of the KeyChain chain is returned; KeyChain failures and
            // interruption are logged and give null.
            return certs[0];
        } catch (KeyChainException e) {
            LogUtils.e(TAG, "failed to get certificate chain : " + e.getMessage());
            return null;
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "interrupted to get certificate chain : " + e.getMessage());
            return null;
        }
    }

    /**
     * Both arguments must be non-null and the address valid; returns the first certificate of the
     * stored chain, or null if nothing is stored for the address.
     */
    public Certificate getCertificateForEmail(String emailAddress, Context context,
                                              long accountId)
        throws CertificateException {
        if (emailAddress == null) {
            throw new IllegalArgumentException("emailAddress is null");
        }
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        final String alias = makeChainAlias(CHAIN_PREFIX, emailAddress);
        return getCertificateByAlias(alias, context, accountId);
    }

    /**
     * Unlike getCertificateForEmail, returns null rather than throwing when the store is missing
     * or holds no chain for the address.
     */
    public X509Certificate[] getCertificateChainForEmail(String emailAddress,
                                                         Context context,
                                                         long accountId) {
        if (emailAddress == null) {
            throw new IllegalArgumentException("emailAddress is null");
        }
        return getX509CertificateChain(makeChainAlias(CHAIN_PREFIX, emailAddress),
            context,
            accountId);
    }

    /**
     * chain must hold at least one certificate, because chain[0]'s encoded public key is stored as
     * the entry's key bytes with the whole chain attached. An existing entry for the same address
     * is replaced.
     */
    protected void saveCertificateChain2(X509Certificate[] chain,
                                         String emailAddress,
                                         Context context,
                                         long accountId) throws CertificateException {
        if (chain == null) {
            throw new IllegalArgumentException("certificates == null");
        }
        if (emailAddress == null) {
            throw new IllegalArgumentException("emailAddress is null");
        }
        final String alias = makeChainAlias(CHAIN_PREFIX, emailAddress);
        try {
            synchronized (SmimeKeyStore.class) {
                // create is true, so the first save for an account starts from an empty store when
                // no file exists.
                final KeyStore trustStore = getKeyStore(true, context, accountId);
                trustStore.setKeyEntry(alias,
                    chain[0].getPublicKey().getEncoded(),
                    chain);
                // Written back at once so the file matches the cached store that was just changed.
                saveKeyStore2(trustStore, context, accountId);
            }
        } catch (KeyStoreException e) {
            LogUtils.w(TAG, "saveCertificateChain failed!", e);
            throw new CertificateException("saveCertificateChain() failed");
        }
    }

    /**
     * Needs an existing store file. An address with no entry throws CertificateException
     * "certificate doesn't exist" directly, while store load or save failures are wrapped in a new
     * CertificateException.
     */
    public void removeCertificateChain2(String emailAddress, Context context,
                                        long accountId) throws CertificateException {
        if (emailAddress == null) {
            throw new IllegalArgumentException("emailAddress is null");
        }
        final String alias = makeChainAlias(CHAIN_PREFIX, emailAddress);
        try {
            synchronized (SmimeKeyStore.class) {
                final KeyStore trustStore = getKeyStore(false, context, accountId);
                if (!trustStore.containsAlias(alias)) {
                    throw new CertificateException("certificate doesn't exist");
                }
                trustStore.deleteEntry(alias);
                saveKeyStore2(trustStore, context, accountId);
            }
        } catch (KeyStoreException e) {
            LogUtils.w(TAG, "removeCertificateChain catch KeyStoreException" + e.getMessage());
            throw new CertificateException("removeCertificateChain() failed");
        }
    }
}
