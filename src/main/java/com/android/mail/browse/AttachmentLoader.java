package com.android.mail.browse;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.android.mail.providers.Attachment;
import com.android.mail.providers.UIProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the attachments of a message (its attachment list uri) as an {@link AttachmentCursor}.
 */
public class AttachmentLoader extends CursorLoader {
    public AttachmentLoader(Context context, Uri uri) {
        super(context, uri, UIProvider.ATTACHMENT_PROJECTION, null, null, null);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        return cursor == null ? null : new AttachmentCursor(cursor);
    }

    /** The attachment rows, each read into an {@link Attachment} once. */
    public static class AttachmentCursor extends CursorWrapper {
        private final Map<Integer, Attachment> cache = new HashMap<>();

        AttachmentCursor(Cursor cursor) {
            super(cursor);
        }

        /** The attachment of the current row. */
        public Attachment getCurrentAttachment() {
            int position = getPosition();
            Attachment attachment = cache.get(position);
            if (attachment == null) {
                attachment = new Attachment(this);
                cache.put(position, attachment);
            }
            return attachment;
        }
    }
}
