package com.android.mail.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.emailcommon.utility.AttachmentUtilities;

import java.util.Locale;

/**
 * MIME type checks on attachment names and types.
 */
public class MimeType {
    private static final String EML_EXTENSION = "eml";
    private static final String CALENDAR_TYPE = "text/calendar";
    private static final String GENERIC_TYPE = "application/octet-stream";

    private MimeType() {
    }

    private static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The type of the file: the given one unless it is empty or generic, otherwise the one its
     * extension stands for.
     */
    public static String inferMimeType(String fileName, String mimeType) {
        if (!TextUtils.isEmpty(mimeType) && !GENERIC_TYPE.equalsIgnoreCase(mimeType)) {
            return mimeType.toLowerCase(Locale.ENGLISH);
        }
        String extension = getExtension(fileName);
        if (EML_EXTENSION.equals(extension)) {
            return "message/rfc822";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return TextUtils.isEmpty(type) ? GENERIC_TYPE : type;
    }

    /** True when some app on the device is known to open files with this name's type. */
    public static boolean isSupportedMimeType(String fileName) {
        return MimeTypeMap.getSingleton().hasExtension(getExtension(fileName))
                || isEmlMimeType(fileName);
    }

    public static boolean isEmlMimeType(String fileName) {
        return EML_EXTENSION.equals(getExtension(fileName));
    }

    public static boolean isCalendarMimeType(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.ENGLISH).startsWith(CALENDAR_TYPE);
    }

    /**
     * Whether opening the attachment is allowed: files with a blocked (executable) extension are
     * not, whether the extension comes from the name or from the type.
     */
    public static boolean isAllowedByType(Context context, Uri uri, String name, String extension) {
        String nameExtension = getExtension(name);
        for (String blocked : AttachmentUtilities.BLOCKED_EXTENSIONS) {
            if (blocked.equals(nameExtension) || blocked.equalsIgnoreCase(extension)) {
                return false;
            }
        }
        return true;
    }
}
