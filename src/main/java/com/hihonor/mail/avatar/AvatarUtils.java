package com.hihonor.mail.avatar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.LruCache;

import com.android.emailcommon.mail.Address;
import com.hihonor.email.R;
import com.hihonor.mail.photomanager.LetterTileDrawable;

/**
 * Default avatars: a letter tile of the contact's name, coloured by its address, drawn into a
 * bitmap and cached by address and size.
 */
public class AvatarUtils {
    private static final int CACHE_SIZE = 64;
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(CACHE_SIZE);

    /** Size (pixels) and kind of avatar to draw. */
    public static class IconOptions {
        final int size;
        final int avatarType;

        IconOptions(int size, int avatarType) {
            this.size = size;
            this.avatarType = avatarType;
        }
    }

    private AvatarUtils() {
    }

    /** Options for an avatar of the given type in the list photo size. */
    public static IconOptions getIconOptions(Resources res, int avatarType) {
        return new IconOptions(res.getDimensionPixelSize(R.dimen.conversation_photo_width), avatarType);
    }

    /** The letter tile avatar of the address (using photo bytes when given), or null. */
    public static Bitmap getDefaultAvatar(Resources res, Address address, byte[] photo, IconOptions options) {
        if (address == null || options == null || options.size <= 0) {
            return null;
        }
        String key = address.getAddress() + "/" + address.getPersonal() + "/" + options.size
                + "/" + options.avatarType;
        Bitmap cached = photo == null ? CACHE.get(key) : null;
        if (cached != null) {
            return cached;
        }
        LetterTileDrawable drawable = new LetterTileDrawable(res, false, options.avatarType, photo, null);
        drawable.setContact(address.getPersonal(), address.getAddress());
        Bitmap bitmap = Bitmap.createBitmap(options.size, options.size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, options.size, options.size);
        drawable.draw(new Canvas(bitmap));
        if (photo == null) {
            CACHE.put(key, bitmap);
        }
        return bitmap;
    }

    public static void clearCache() {
        CACHE.evictAll();
    }
}
