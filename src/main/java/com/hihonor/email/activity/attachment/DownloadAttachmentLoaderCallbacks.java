/*
 * Loads the list of downloaded attachments from the email provider and hands the filtered result
 * to a Callback. onCreateLoader turns an optional search text into a file-name LIKE selection, and
 * the loader queries a fixed projection off the main thread. onLoadFinished then keeps only rows
 * that have a content URI and are not images. The same ArrayList instance is cleared, refilled and
 * passed to the callback on every load.
 */
package com.hihonor.email.activity.attachment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.hihonor.email.utils.SearchUtil;

import java.util.ArrayList;

public class DownloadAttachmentLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    private Context context;

    private DownloadAttachmentLoaderCallbacks.Callback callback;

    private String searchText;

    private Uri attachmentListUri;

    /**
     * Reused across loads, so anyone holding the list given to onAttachmentsLoaded sees it cleared
     * and refilled by the next load.
     */
    private ArrayList<AttachmentInfoElement> attachments = new ArrayList<>();

    DownloadAttachmentLoaderCallbacks(Context context,
            DownloadAttachmentLoaderCallbacks.Callback callback) {
        this.context = context;
        this.attachmentListUri = Uri.parse("content://com.android.email.provider/attachment/attachmentlist");
        this.callback = callback;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        LogUtils.i("DownloadAttachmentLoaderCallbacks", "onLoadFinished");
        // A null or empty cursor yields an empty list plus the empty state, the same outcome as a
        // cursor whose rows are all filtered out below.
        if (cursor == null || cursor.getCount() == 0) {
            attachments.clear();
            callback.onAttachmentsLoaded(attachments);
            callback.setEmptyState(true);
            return;
        }
        attachments.clear();
        // Rewinds to before the first row so the loop reads every row even if the cursor was read
        // before.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            long size = cursor.getLong(cursor.getColumnIndex("size"));
            String contentUri = cursor.getString(cursor.getColumnIndex("contentUri"));
            String contentId = cursor.getString(cursor.getColumnIndex("contentId"));
            long timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
            String dispalyFileName = cursor.getString(cursor.getColumnIndex("displayName"));
            long accRowId = cursor.getLong(cursor.getColumnIndex("accountKey"));
            // Rows lacking a content URI, or that isImageAttachment classifies as images from
            // their content id and MIME type, are left out.
            if (!TextUtils.isEmpty(contentUri) && !AttachmentUtilities.isImageAttachment(contentId, mimeType)) {
                AttachmentInfoElement ele =
                        new AttachmentInfoElement(id, fileName, size, contentUri, timeStamp, dispalyFileName, mimeType,
                                accRowId);
                attachments.add(ele);
            }
        }

        // setEmptyState is only ever called with true in this class.
        if (attachments.isEmpty()) {
            callback.onAttachmentsLoaded(attachments);
            callback.setEmptyState(true);
        } else {
            callback.onAttachmentsLoaded(attachments);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LogUtils.i("DownloadAttachmentLoaderCallbacks", "onCreateLoader");
        String selection = "";
        // Missing args are treated as an empty search, which leaves the selection empty so no
        // file-name filter is applied.
        if (args != null) {
            searchText = args.getString("searchText");
        } else {
            searchText = "";
        }
        if (!TextUtils.isEmpty(searchText)) {
            selection += SearchUtil.buildLikeClause("fileName", searchText);
        }
        // Selection arguments are null, so the search text is carried inside the clause built by
        // SearchUtil.
        DownloadAttachmentLoaderCallbacks.AttachmentLoader attachmentLoader =
                new DownloadAttachmentLoaderCallbacks.AttachmentLoader(context, attachmentListUri, selection, null);
        return attachmentLoader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        LogUtils.i("DownloadAttachmentLoaderCallbacks", "onLoaderReset");
    }

    public interface Callback {
        void onAttachmentsLoaded(ArrayList<AttachmentInfoElement> attachments);

        void setEmptyState(boolean isShow);
    }

    public static class AttachmentLoader extends CursorLoader {
        /**
         * Columns requested from the attachment list URI; onLoadFinished reads them back by name.
         */
        private static final String[] projection =
                new String[]{"_id", "mimeType", "fileName",
                        "size", "contentUri", "messageKey",
                        "contentId", "timeStamp", "displayName", "accountKey"};

        public AttachmentLoader(Context context, Uri uri, String selection, String[] selectionArgs) {
            super(context, uri, projection, selection, selectionArgs, null);
            LogUtils.i("AttachmentLoader", "AttachmentLoader created");
        }

        @Override
        public Cursor loadInBackground() {
            LogUtils.i("AttachmentLoader", "loadInBackground");
            return new CursorWrapper(super.loadInBackground());
        }
    }
}
