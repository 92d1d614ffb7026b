/*
 * Queries the given content uri for the id, name, size, modification time and MIME type of
 * document-like files, sorted by latest modification first.
 */
package com.hihonor.mail.ui.document;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Loads the documents (files with a document MIME type) of the media store, newest first.
 */
public class DocumentLoader extends CursorLoader {
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MIME_TYPE};
    /**
     * The four placeholders take the four selection arguments in order. The % wildcards match any
     * application type containing the word, such as a word-processing document type; PDF must
     * match exactly.
     */
    private static final String SELECTION = MediaStore.Files.FileColumns.MIME_TYPE + " LIKE ? OR "
            + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE ? OR "
            + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE ? OR "
            + MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
    private static final String[] SELECTION_ARGS = {
            "application/%document%", "application/%sheet%", "application/%presentation%",
            "application/pdf"};

    public DocumentLoader(Context context, Uri contentUri) {
        super(context, contentUri, PROJECTION, SELECTION, SELECTION_ARGS,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
    }
}
