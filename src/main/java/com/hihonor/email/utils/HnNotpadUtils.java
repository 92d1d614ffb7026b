/*
 * Reads what a notepad app passed in an Intent: a list of attachment Uris and an HTML text. Both
 * methods return an empty list or an empty string, never null, when the intent or its extra is
 * missing. Each attachment entry is kept only if it is a Uri and ComposeUtil.isFileAtDataDirectory
 * rejects it. Entries it accepts are dropped, and after the loop one toast reports them.
 */
package com.hihonor.email.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SafeIntent;

import java.util.ArrayList;

/**
 * @ClassName: HnNotpadUtils
 * @Decription: HnNotpadUtils is util for assemble notepad member in email.
 *
 */
public class HnNotpadUtils {
    private static final String TAG = "HnNotpadUtils";

    private HnNotpadUtils() {
    }

    /**
     * Get notepad extra attachments
     *
     * @param intent Intent Object
     * @return notepad attachments
     */
    public static ArrayList<Uri> getNotepadExtraAttachments(Intent intent) {
        // Returned as is when the intent is null or has no such extra, so callers always get a
        // list.
        ArrayList<Uri> hwNotepadAttList = new ArrayList<Uri>();
        if (intent == null) {
            LogUtils.w(TAG, "getNotepadExtraAttachment: intent or list is null!");
            return hwNotepadAttList;
        }
        ArrayList<Parcelable> hwNotepadAtts = SafeIntent.getParcelableArrayListExtra(intent,
                "hnnotepad_extra_attachment");
        // If the notepad att is nonnull
        if (hwNotepadAtts != null) {
            boolean isHavePermissionFile = false;
            int size = hwNotepadAtts.size();
            for (int i = 0; i < size; i++) {
                Parcelable parcelableExtra = hwNotepadAtts.get(i);
                // Entries that are null or not a Uri are skipped without a message.
                final Uri uri = (parcelableExtra instanceof Uri) ? (Uri) parcelableExtra : null;
                if (null == uri) {
                    continue;
                }
                // Uris that ComposeUtil reports as inside the data directory are left out and only
                // set a flag. With three Uris of which two are in that directory, the list holds
                // one and a single toast is shown.
                if (!ComposeUtil.isFileAtDataDirectory(uri)) {
                    hwNotepadAttList.add(uri);
                    LogUtils.d(TAG, "getNotepadExtraAttachment-->hwNotepadAttList.add uri = "
                            + uri.toString());
                } else {
                    isHavePermissionFile = true;
                }
            }
            if (isHavePermissionFile) {
                LogUtils.w(TAG, "getNotepadExtraAttachment permission deny");
                HnUtils.showShortToastFromRes(HnUtils.getAppContext(), R.string.attachment_permission_denied);
            }
        }
        return hwNotepadAttList;
    }

    /**
     * Get notepad html content
     *
     * @param intent Intent Object
     * @return html content
     */
    public static CharSequence getNotepadHtmlContent(Intent intent) {
        // Also the result when the extra is absent, so callers never receive null.
        String hnNotepadHtmlText = "";
        if (intent == null) {
            LogUtils.w(TAG, "getNotepadHtmlContent: intent is null!");
            return hnNotepadHtmlText;
        }
        String notepadHtmlText = SafeIntent.getStringExtra(intent,
                "hnnotepad_html");
        if (null != notepadHtmlText) {
            hnNotepadHtmlText = notepadHtmlText;
        }
        LogUtils.d(TAG, "getNotepadHtmlContent->htmlContent: " + hnNotepadHtmlText);
        return hnNotepadHtmlText;
    }
}
