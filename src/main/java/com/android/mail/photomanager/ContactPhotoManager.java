/*
 * Resolves email addresses to contact names and photos for the divided image canvas of a mail list
 * row, and builds tile and cropped bitmaps to show them. loadContactPhotos gives each address a
 * ContactIdentifier keyed by address and position and passes it to loadContactInfo.
 * createLoaderThread supplies a ContactPhotoLoaderThread, whose loadContactInfos queries the
 * contacts provider. Request keys come from requestHash, which mixes the identifier with the row
 * object; hashIdentifier and createRequest rebuild that key for a given row. One instance is made
 * lazily on the app context, and scrolling pauses or resumes loading.
 */
package com.android.mail.photomanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.DividedImageCanvas;
import com.android.mail.ui.ImageCanvas;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.photomanager.LetterTileDrawable;
import com.hihonor.mail.photomanager.TileDrawable;
import com.hihonor.mail.ui.ContactDataInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Loads the photos and names of contacts by email address for the rows of the mail lists, and
 * draws letter tiles for addresses without a photo.
 */
public class ContactPhotoManager extends PhotoManager {
    private static final String TAG = "ContactPhotoManager";
    /** Scroll state of a fling, during which no photos are loaded. */
    private static final int SCROLL_STATE_FLING = 2;
    /** Below this much memory the ring effect of the photos is left out. */
    private static final long SWEEP_MIN_MEMORY = 671088640L;
    /**
     * Created on the first getInstance call and never cleared here; the synchronized getter guards
     * its creation.
     */
    private static ContactPhotoManager instance;

    /** A contact to show, by email address, at a position of the row's canvas. */
    public static class ContactIdentifier extends PhotoManager$PhotoIdentifier {
        private String name;
        private final String emailAddress;
        private final int pos;
        /** Whether the contacts are searched for the address's photo. */
        private final boolean flagged;

        public ContactIdentifier(String name, String emailAddress, int pos, boolean flagged) {
            this.name = name;
            this.emailAddress = emailAddress;
            this.pos = pos;
            this.flagged = flagged;
        }

        public boolean isFlagged() {
            return flagged;
        }

        @Override
        public boolean isValid() {
            // A null or empty address makes the identifier invalid, since there is nothing to look
            // up.
            return !TextUtils.isEmpty(emailAddress);
        }

        @Override
        public Object getKey() {
            // The address alone is the key, so loadContactInfos queries each address once however
            // many positions show it.
            return emailAddress;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int compareTo(PhotoManager$PhotoIdentifier another) {
            // This identifier sorts before any other kind. Among contacts, position orders first
            // and the address breaks ties, with a null address compared as the text "null"; for
            // example, position 0 with b@x comes before position 1 with a@x.
            if (!(another instanceof ContactIdentifier)) {
                return -1;
            }
            ContactIdentifier other = (ContactIdentifier) another;
            return pos != other.pos ? Integer.compare(pos, other.pos)
                    : String.valueOf(emailAddress).compareTo(String.valueOf(other.emailAddress));
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ContactIdentifier)) {
                return false;
            }
            ContactIdentifier other = (ContactIdentifier) o;
            // Only the address and position count, so an identifier built without a name, as
            // hashIdentifier and createRequest build them, equals the named one loadContactPhotos
            // made for the same slot.
            return pos == other.pos && Objects.equals(emailAddress, other.emailAddress);
        }

        @Override
        public int hashCode() {
            return Objects.hash(emailAddress, pos);
        }

        @Override
        public String toString() {
            return "{" + HnUtils.maskEmailAddress(emailAddress) + " pos=" + pos + "}";
        }
    }

    /** Reads each address's contact name and photo from the contacts provider. */
    private static class ContactPhotoLoaderThread extends PhotoManager$PhotoLoaderThread {
        ContactPhotoLoaderThread(PhotoManager manager, Context context) {
            super(manager, context);
        }

        @Override
        protected Map<String, PhotoManager$ContactInfoHolder> loadContactInfos(
                Collection<PhotoManager$Request> requests) {
            // Results are keyed by address text, and an address with no matching contact gets no
            // entry.
            Map<String, PhotoManager$ContactInfoHolder> result = new HashMap<>();
            ContentResolver resolver = getContext().getContentResolver();
            for (PhotoManager$Request request : requests) {
                Object key = request.getKey();
                // Null keys and addresses already answered in this batch are skipped, so duplicate
                // requests cost one query.
                if (key == null || result.containsKey(key.toString())) {
                    continue;
                }
                String address = key.toString();
                // The address is URI-encoded so that characters such as '/' or '#' in it stay
                // inside the single appended path segment.
                Uri lookup = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                        Uri.encode(address));
                try (Cursor cursor = resolver.query(lookup, new String[] {
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
                    if (cursor == null || !cursor.moveToFirst()) {
                        continue;
                    }
                    // Column 0 is CONTACT_ID and column 1 is DISPLAY_NAME, in projection order.
                    // Only the first matching row is used, and its contact id builds the URI the
                    // photo is read from.
                    Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(cursor.getLong(0)));
                    result.put(address, new PhotoManager$ContactInfoHolder(readPhoto(resolver, contactUri),
                            cursor.getString(1)));
                } catch (RuntimeException e) {
                    // A failed query is logged and the remaining addresses still load; the failed
                    // address gets no entry.
                    LogUtils.w(TAG, "loadContactInfos failed: " + e.getMessage());
                }
            }
            return result;
        }

        private static byte[] readPhoto(ContentResolver resolver, Uri contactUri) {
            // Try-with-resources closes the stream. An IOException while reading or closing yields
            // null, the same result as a contact without a photo.
            try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri)) {
                if (in == null) {
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }
    }

    private ContactPhotoManager(Context context) {
        super(context);
    }

    public static synchronized ContactPhotoManager getInstance() {
        if (instance == null) {
            instance = new ContactPhotoManager(HnUtils.getAppContext());
        }
        return instance;
    }

    @Override
    protected PhotoManager$PhotoLoaderThread createLoaderThread(Context context) {
        return new ContactPhotoLoaderThread(this, context);
    }

    @Override
    protected int requestHash(PhotoManager$PhotoIdentifier id, ContactDataInfo view) {
        // Mixes the identifier's hash with the row object's identity hash. The same address and
        // position in two different row objects therefore normally gives two different keys, and
        // the row's own equals is never consulted.
        return Objects.hash(id, System.identityHashCode(view));
    }

    /** The key of the request for the address at the position of the row. */
    public static int hashIdentifier(ContactDataInfo info, int position, String address) {
        // The name is left null because it plays no part in the identifier's hash. The result is
        // the requestHash of the identifier loadContactPhotos makes for that row, address and
        // position.
        return getInstance().requestHash(new ContactIdentifier(null, address, position, true), info);
    }

    /** A request for the address at the position of the row (for cancelling it). */
    public static PhotoManager$Request createRequest(ContactDataInfo info, int position, String address) {
        return new PhotoManager$Request(getInstance(), new ContactIdentifier(null, address, position, true),
                info, null);
    }

    public void removeRequest(PhotoManager$Request request) {
        cancelRequest(request.hashCode());
    }

    /**
     * Loads the photos of the addresses (with their names, used for the letter tiles) into the
     * row's canvas, one division per address.
     */
    public void loadContactPhotos(ContactDataInfo info, List<String> emails, List<String> names,
            boolean chatMode) {
        DividedImageCanvas canvas = info.getImageCanvas();
        // The canvas receives the whole address list before any address's dimensions are read.
        canvas.setDivisionIds(emails);
        for (int i = 0; i < emails.size(); i++) {
            String email = emails.get(i);
            // Names may be null or shorter than the address list; three addresses with two names
            // leave the third with a null name.
            String name = names != null && i < names.size() ? names.get(i) : null;
            ImageCanvas.Dimensions dimensions = new ImageCanvas.Dimensions();
            canvas.getDimensions(email, dimensions);
            // Count and index are written after getDimensions, so each request carries its own
            // place among the portraits, for example index 1 of 3.
            dimensions.portraitCount = emails.size();
            dimensions.portraitIndex = i;
            loadContactInfo(new ContactIdentifier(name, email, i, true), info, dimensions);
        }
    }

    /** The letter tile of the contact (or its photo, when the bytes are given). */
    public static Drawable createDefaultDrawable(Resources res, PhotoManager$PhotoIdentifier identifier,
            byte[] photo, ImageCanvas.Dimensions dimensions) {
        LetterTileDrawable drawable = new LetterTileDrawable(res, false, 1, photo, dimensions);
        Object key = identifier.getKey();
        drawable.setContact(identifier.getName(), key == null ? null : key.toString());
        return drawable;
    }

    public static Bitmap drawableToBitmapSized(TileDrawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable is drawn at exactly the requested size, whatever its intrinsic size is.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable returns its own backing bitmap rather than a drawn copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
        // rejecting a zero or negative size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The ring effect around photos needs enough memory for its extra bitmaps. */
    public static boolean isSweepEnabled() {
        return MemoryUtils.getTotalMemorySize() >= SWEEP_MIN_MEMORY;
    }

    /**
     * The photo scaled and centre-cropped to width x height, for a tile that shows it; empty
     * without a photo.
     */
    public static Optional<Bitmap> createMultiPortraitBitmap(Bitmap photo, boolean largeStyle,
            int width, int height) {
        // A missing photo or a non-positive target size gives empty rather than a bitmap that
        // cannot be made.
        if (photo == null || width <= 0 || height <= 0) {
            return Optional.empty();
        }
        // Taking the larger ratio makes the scaled photo cover the target on both axes. For
        // example, 200x100 scaled to fit 50x50 uses scale 0.5, giving 100x50, which is cropped
        // starting at x 25, y 0.
        float scale = Math.max((float) width / photo.getWidth(), (float) height / photo.getHeight());
        int scaledWidth = Math.round(photo.getWidth() * scale);
        int scaledHeight = Math.round(photo.getHeight() * scale);
        Bitmap scaled = Bitmap.createScaledBitmap(photo, scaledWidth, scaledHeight, true);
        return Optional.of(Bitmap.createBitmap(scaled, (scaledWidth - width) / 2,
                (scaledHeight - height) / 2, width, height));
    }

    /** No photos load while the list flings; they load once it slows down. */
    public static void onMemoryLevelChanged(int scrollState) {
        // State 2 pauses loading, and every other value resumes it, so loading restarts as soon as
        // the state changes away from 2.
        if (scrollState == SCROLL_STATE_FLING) {
            getInstance().pause();
        } else {
            getInstance().resume();
        }
    }
}
