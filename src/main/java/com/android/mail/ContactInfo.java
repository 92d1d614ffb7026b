package com.android.mail;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Holder class for contact info.
 */
public class ContactInfo {
    /**
     * The constructors set at most one of photoBytes and photo; the other stays null.
     */
    public final Uri contactUri;
    public final Integer status;
    public final byte[] photoBytes;
    public final Bitmap photo;
    public final String name;
    public final String email;

    /**
     * Constructor.
     *
     * @param contactUri
     *            user contactUri.
     * @param status
     *            user status.
     * @param name
     *            user name.
     * @param photo
     *            user photo.
     * @param email
     *            user email.
     */
    public ContactInfo(Uri contactUri, Integer status, String name, Bitmap photo, String email) {
        // Bitmap form: photoBytes is left null.
        this(contactUri, status, name, null, photo, email);
    }

    /**
     * Constructor.
     *
     * @param contactUri
     *            user contactUri.
     * @param status
     *            user status.
     * @param name
     *            user name.
     * @param photoBytes
     *            user photoBytes.
     * @param email
     *            user email.
     */
    public ContactInfo(Uri contactUri, Integer status, String name, byte[] photoBytes,
            String email) {
        // Encoded form: photo is left null, so readers must check both fields.
        this(contactUri, status, name, photoBytes, null, email);
    }

    /**
     * All public constructors delegate here. Any of the values may be null, since none is checked.
     */
    private ContactInfo(Uri contactUri, Integer status, String name, byte[] photoBytes, Bitmap photo,
            String email) {
        this.contactUri = contactUri;
        this.status = status;
        this.photoBytes = photoBytes;
        this.photo = photo;
        this.name = name;
        this.email = email;
    }

    /**
     * Constructor.
     *
     * @param contactUri
     *            user contactUri.
     * @param status
     *            user status.
     * @param name
     *            user name.
     * @param email
     *            user email.
     */
    public ContactInfo(Uri contactUri, Integer status, String name, String email) {
        // No photo in either form; photoBytes and photo are both null.
        this(contactUri, status, name, null, null, email);
    }

    @Override
    public String toString() {
        // Only status and photo are printed; name and email are not.
        return "{status=" + status + " photo=" + photo + "}";
    }
}
