package com.hihonor.mail.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.LruCache;
import android.webkit.MimeTypeMap;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.mail.providers.Attachment;
import com.android.mail.utils.MimeType;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

/**
 * Attachment helpers of the mail screens: icons, sizes, intents to view and share attachments,
 * and scaled decoding of attached images (kept in a small cache until {@link #release()}).
 */
public class AttachmentHelper {
    private static final String TAG = "AttachmentHelper";
    private static final int BITMAP_CACHE_SIZE = 8;

    private static final LruCache<String, Bitmap> BITMAP_CACHE = new LruCache<>(BITMAP_CACHE_SIZE);

    private AttachmentHelper() {
    }

    /** Drops the decoded images; called when the mail module goes away. */
    public static void release() {
        BITMAP_CACHE.evictAll();
    }

    private static String toMimeType(String mimeTypeOrName) {
        if (mimeTypeOrName != null && mimeTypeOrName.contains("/")) {
            return mimeTypeOrName;
        }
        return MimeType.inferMimeType(mimeTypeOrName, null);
    }

    /** The type icon for a MIME type or a file name. */
    public static int getIconResId(String mimeTypeOrName) {
        String type = toMimeType(mimeTypeOrName);
        if (AttachmentUtilities.isImageMimeType(type)) {
            return R.drawable.ic_attach_pic;
        }
        return R.drawable.ic_compose_document;
    }

    public static int getIconForContentType(String contentType) {
        return getIconResId(contentType);
    }

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * The size as text, short ("1.2 MB" rounded) or exact, and in brackets when asked.
     */
    public static String formatSizeText(Context context, long size, boolean isShort, boolean inBrackets) {
        String text = isShort ? Formatter.formatShortFileSize(context, size)
                : Formatter.formatFileSize(context, size);
        return inBrackets ? "(" + text + ")" : text;
    }

    public static String getFileExtension(String contentType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
    }

    /** True for a file uri in the app's cache (a copy made for viewing). */
    public static boolean isCachedFileUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                && uri.getPath() != null && uri.getPath().contains("/cache/");
    }

    /** The uri of the attachment's saved external copy when there is one, else the uri itself. */
    public static Uri getAttachmentUri(Context context, Uri uri, String contentType, String extension,
            String name) {
        String path = HnUtils.getExternalAttachmentPath(uri, name);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isFile() && file.length() > 0) {
                return Uri.fromFile(file);
            }
        }
        return uri;
    }

    public static Intent createViewIntent(Uri uri, String contentType, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeType.inferMimeType(name, contentType));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** A send intent for the attachment's content, empty when it has none. */
    public static Optional<Intent> getShareIntent(Context context, Attachment attachment) {
        Uri uri = attachment == null ? null : attachment.getContentUri();
        if (uri == null) {
            return Optional.empty();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MimeType.inferMimeType(attachment.getName(), attachment.getContentType()));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Optional.of(Intent.createChooser(intent, null));
    }

    /** Opens the content at url, or returns null when it cannot be found. */
    public static InputStream openInputStream(Context context, String url) {
        try {
            return context.getContentResolver().openInputStream(Uri.parse(url));
        } catch (FileNotFoundException e) {
            LogUtils.w(TAG, "openInputStream->" + e.getMessage());
            return null;
        }
    }

    /**
     * Decodes the image at url, down-sampled by powers of two until it is no wider than the
     * screen. width and height are the image's own size.
     */
    public static Bitmap decodeScaledBitmap(Context context, String url, int width, int height) {
        Bitmap cached = BITMAP_CACHE.get(url);
        if (cached != null) {
            return cached;
        }
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (maxWidth > 0 && width / options.inSampleSize > maxWidth) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = openInputStream(context, url)) {
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap != null) {
                BITMAP_CACHE.put(url, bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            LogUtils.w(TAG, "decodeScaledBitmap->" + e.getMessage());
            return null;
        }
    }
}
