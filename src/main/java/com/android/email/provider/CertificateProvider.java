/*
 * Lets other callers write certificate files into a private "cert" folder under the app's database
 * path, one file per name. A write through openFile with mode "w" and getCertificateFile for
 * reading both name the file by the hash of the same string, so they meet on one file. Queries,
 * inserts, updates and type lookups return null or zero, and delete reports 1 without touching
 * anything.
 */
package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A simple {@link ContentProvider} that provides a File interface to
 * certificates only.
 */
public class CertificateProvider extends ContentProvider {
    private static final String HTTPS_CERT_DIR = "cert";

    /**
     * Creates the folder on first use; if that fails it only logs, and the open below then throws
     * FileNotFoundException. The truncate flag means each write replaces the earlier content.
     */
    private ParcelFileDescriptor openCertificateFile(String path)
            throws FileNotFoundException {
        Context context = getContext();
        File file = context.getDatabasePath(HTTPS_CERT_DIR);
        if (!file.exists() && !file.mkdirs()) {
            LogUtils.w("CertificateProvider", "Not able to create directory for " + HnUtils.maskForLog(file.getName()));
        }
        return ParcelFileDescriptor.open(new File(file, path),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE |
                ParcelFileDescriptor.MODE_TRUNCATE);
    }

    /**
     * The file that the certificate written under the name (a recipient's address) is kept in. It is
     * named by the name's hash, which may be negative, and two names with the same hash share one file.
     */
    public static File getCertificateFile(Context context, String name) {
        return new File(context.getDatabasePath(HTTPS_CERT_DIR), String.valueOf(name.hashCode()));
    }

    @Override
    public boolean onCreate() {
        // Reports failure when there is no context or no cache directory.
        Context context = getContext();
        if (context == null) {
            return false;
        } else {
            return context.getCacheDir() != null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // File access runs under this process's own identity rather than the caller's; the finally
        // block restores the caller's identity on every path.
        long token = Binder.clearCallingIdentity();
        try {
            // The first path segment is the certificate's name, for example a recipient address,
            // hashed as getCertificateFile does.
            String filePath = uri.getPathSegments().get(0);
            // Any mode other than "w" returns null, as does a failed open.
            if ("w".equals(mode) && filePath != null) {
                return openCertificateFile(String.valueOf(filePath.hashCode()));
            }
        } catch (FileNotFoundException e) {
            LogUtils.e("CertificateProvider", "openFile failed! e:" + e);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public void shutdown() {
    }
}
