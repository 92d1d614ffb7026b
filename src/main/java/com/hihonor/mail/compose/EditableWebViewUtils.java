/*
 * Holds static helpers for the editor. buildEditorHtml reads the editor template from the app
 * assets and places caller html just before its closing body tag. readAssetFile joins the asset's
 * lines without separators, which is what gives buildEditorHtml its template. The class also
 * converts a dimension resource to dp and rejects image URIs that are unavailable or whose
 * extension is on a small blocked list.
 */
package com.hihonor.mail.compose;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.Utility;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class EditableWebViewUtils {
    /**
     * Entries are lowercase and include the dot, matching the form that isSupportedImage derives
     * from a file name.
     */
    private static final ArrayList<String> unsupportedImageSuffixes = new ArrayList<>();

    static {
        unsupportedImageSuffixes.add(".wbmp");
        unsupportedImageSuffixes.add(".heic");
        unsupportedImageSuffixes.add(".heif");
    }

    /**
     * Inserts the given html into the body of the editor template.
     */
    public static String buildEditorHtml(Context context, String baseHtml) {
        // Without a context no asset can be read, so an empty string is returned.
        if(context == null) {
            LogUtils.w("EditableWebViewUtils", "getHtmlData context == null)");
            return "";
        }

        String htmlDoc = readAssetFile(context, "htmleditor/EditorTemplate.html");
        if (TextUtils.isEmpty(htmlDoc)) {
            return "";
        }

        // insert before the closing body tag
        int bodyEndTagIndex = htmlDoc.indexOf("</body>");
        // For a template "...<body></body></html>" and baseHtml "<p>x</p>", the result is
        // "...<body><p>x</p></body></html>". Without the tag, the template is returned and
        // baseHtml is dropped.
        if (bodyEndTagIndex >= 0 && bodyEndTagIndex <= htmlDoc.length()) {
            return htmlDoc.substring(0, bodyEndTagIndex) + baseHtml + htmlDoc.substring(bodyEndTagIndex);
        }
        return htmlDoc;
    }

    /**
     * Reads an asset file line by line without line separators.
     */
    private static String readAssetFile(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            LogUtils.w("EditableWebViewUtils", "getContentFromFile illegal parameters");
            return "";
        }
        StringBuffer strBuf = new StringBuffer();
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String nextLine;
            // readLine strips line terminators, so template lines run straight into one another; a
            // read error keeps whatever was read before it.
            while ((nextLine = reader.readLine()) != null) {
                strBuf.append(nextLine);
            }
        } catch (IOException e) {
            LogUtils.e("EditableWebViewUtils", "getJsFromFile IOException");
        } finally {
            if (reader != null) {
                try {
                    // The stream is closed separately as well, and each close logs its own
                    // failure.
                    reader.close();
                } catch (IOException e) {
                    LogUtils.e("EditableWebViewUtils", "getJsFromFile StringBuffer/InputStream close reader IOException");
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.e("EditableWebViewUtils", "getJsFromFile StringBuffer/InputStream close is IOException");
                }
            }
        }
        return strBuf.toString();
    }

    /**
     * Converts a dimension resource to dp.
     */
    public static int dimenToDp(int dimenResId) {
        Resources resources = HnUtils.getAppContext().getResources();
        // Resources come from the app context. For example, 25px at density 3.0 gives 8.33, which
        // is truncated to 8.
        float dimenPx = resources.getDimension(dimenResId);
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return (int) (dimenPx / displayMetrics.density);
    }

    public static boolean isSupportedImage(Context context, Uri uri) {
        if (uri == null || context == null) {
            LogUtils.w("EditableWebViewUtils", "isImageAvailable params are null");
            return false;
        }
        if (!HnUtils.isUriAvailable(context, uri)) {
            return false;
        }
        String fileName = Utility.getFileName(context, uri);
        int dotPosition = fileName.lastIndexOf('.');
        String suffix = "";
        // Requiring a dot after index 0 means that "README" and ".heic" both give an empty suffix
        // and count as supported, while "photo.HEIC" gives ".heic" and is rejected.
        if (dotPosition > 0) {
            suffix = fileName.substring(dotPosition).toLowerCase(Locale.ENGLISH);
        }
        return !unsupportedImageSuffixes.contains(suffix);
    }
}
