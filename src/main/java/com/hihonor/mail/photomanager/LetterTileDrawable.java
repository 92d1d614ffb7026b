/*
 * Draws a contact avatar tile: a gradient or flat background whose color is picked by hashing the
 * contact key, and on top of it a decoded photo, one letter from the display name, or a tinted
 * default avatar. The color tables and the default avatar are static and shared by all instances.
 * Each constructor reloads them under LOCK, and draw takes the same lock, so a draw never reads
 * them half-replaced. When the multi-portrait flag is set, MultiPortraits cuts the background into
 * the piece for this portrait's position. computeOffsets and getTextOffset use the same shapeType
 * and shapeVariant to move the content into that piece.
 */
package com.hihonor.mail.photomanager;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.photomanager.ContactPhotoManager;
import com.android.mail.ui.ImageCanvas;
import com.google.common.base.Preconditions;
import com.hihonor.email.R;

/**
 * {@link Drawable} implementation that draws a contact photo on a gradient tile, or if that isn't
 * possible, a letter tile with a letter of the sender, or a default image.
 * The default image doesn't change, so it's stored statically, and
 * the colors used for letter tiles do not change either, so that's stored statically too.
 */
public class LetterTileDrawable extends TileDrawable {

    private static final String TAG = "LetterTileDrawable";
    /** Object used to synchronize drawing and setting Drawable resources. */
    private static final Object LOCK = new Object();

    /** Letter tile colors */
    private static volatile TypedArray gradientStartColors;
    private static volatile TypedArray gradientEndColors;
    private static volatile TypedArray letterFontColors;
    private static volatile TypedArray pureColors;

    private static volatile int defaultGradientColor;
    private static volatile int defaultLetterFontColor;
    private static volatile int defaultLetterFontColorDetail;
    private static volatile int defaultPureColorDetail;
    /**
     * Length of letterFontColors, used as the modulus in getColorIndex; while it is 0 every tile
     * uses color index 0.
     */
    private static volatile int colorCount;

    /**
     * Letter to draw on top of the tile.
     */
    private String letter;

    /**
     * Ratio of the tile that the letter should occupy.
     */
    private float letterRatio;

    /** Source rectangle for bitmaps and bounds of the drawn text. */
    private final Rect srcRect = new Rect();

    /**
     * Shared by all tiles; drawDefaultAvatar sets its tint on every call, so list and detail tiles
     * need no drawable of their own.
     */
    private static volatile Drawable defaultAvatar;
    private static volatile int defaultAvatarColor;
    private static volatile int defaultAvatarColorDetail;
    /** Paint object used to draw bitmaps. */
    private final Paint paint;

    /**
     * Key for the string representation of the contact used to select the background color for
     * the tile. Ideally, this is an email address.
     */
    private String contactKey = null;

    /**
     * Fraction of the tile's smaller side used for the photo, default avatar and letter size; 1
     * means the full side.
     */
    private float scale = 1f;

    /**
     * Applied to the letter and the default avatar only; drawPhoto ignores it.
     */
    private float verticalOffset = 0f;

    /**
     * When true the background is drawn as a MultiPortraits piece instead of a full rectangle.
     */
    private boolean showMultiPortrait = false;

    /**
     * Types 2 and 3 select detail colors; only type 3 draws the photo.
     */
    private int avatarType;

    /**
     * Decoded again on each draw from photoBytes and recycled once drawPhoto has used it.
     */
    private Bitmap photoBitmap;

    private byte[] photoBytes;

    /** Number of portraits in the combined avatar, and the position of this one among them. */
    private int shapeType = 1;
    private int shapeVariant = 0;

    /**
     * A null dimensions keeps the single-portrait defaults, shapeType 1 and shapeVariant 0.
     */
    public LetterTileDrawable(Resources res,
        boolean isOnXTShortcut, int avatarType, byte[] photo, ImageCanvas.Dimensions dimensions) {
        this.avatarType = avatarType;
        if (res != null) {
            // The shortcut ratio wins over detail or list; with base and parent base 1,
            // getFraction returns the fraction unchanged.
            letterRatio = res.getFraction(isOnXTShortcut
                ? R.dimen.letter_to_tile_ratio_for_Shortcut
                : isDetailMode()
                    ? R.dimen.letter_to_tile_ratio_for_detail
                    : R.dimen.letter_to_tile_ratio_for_list, 1, 1);
            // loadResources replaces static state that every instance reads in draw, so it runs
            // under the same lock.
            synchronized (LOCK) {
                loadResources(res);
            }
        } else {
            // letterRatio then stays 0, so any letter is drawn at size 0, and the static colors
            // keep whatever an earlier instance loaded.
            LogUtils.w(TAG, "res is null");
        }

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // The cloned array keeps later changes to the caller's array out of the drawn photo.
        photoBytes = photo != null ? photo.clone() : null;
        if (dimensions != null) {
            shapeType = dimensions.portraitCount;
            shapeVariant = dimensions.portraitIndex;
        }
    }

    /**
     * The address keys the background color and the display name supplies the letter; an earlier
     * letter is not cleared first.
     */
    @Override
    public void setContact(String displayName, String address) {
        contactKey = address;
        parseLetter(displayName);
    }

    /**
     * The flag only chooses the background shape; the colors are picked the same way either way.
     */
    @Override
    public void setUseDefaultColor(boolean useDefaultColor) {
        showMultiPortrait = useDefaultColor;
    }

    /**
     * Sets the scale of the drawn letter tile. The value is the ratio of the tile occupied by the
     * letter tile.
     *
     * @param scale ratio of the tile occupied by the letter tile
     */
    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Sets the offset of the drawn letter tile from the center of the drawable as a ratio of the
     * drawable's size.  A value of -0.5 offsets the image upwards exactly half the height of the
     * drawable, while a value of 0.5 shifts it down. The value defaults to zero, and must be
     * between -0.5 and 0.5.
     *
     * @param offset The ratio of the vertical height of the drawable by which to shift the drawn
     *               letter tile.
     */
    @Override
    public void setVerticalOffset(float offset) {
        // Guava's checkArgument throws IllegalArgumentException for values outside -0.5 to 0.5.
        Preconditions.checkArgument(offset >= -0.5f && offset <= 0.5f);
        verticalOffset = offset;
    }

    @Override
    public void draw(final Canvas canvas) {
        synchronized (LOCK) {
            TypedArray[] array =
                new TypedArray[] {gradientStartColors, gradientEndColors, letterFontColors,
                    pureColors};
            // The arrays stay null until some constructor has run with non-null Resources; until
            // then nothing is drawn.
            if (anyNull(array)) {
                return;
            }

            final Rect bounds = getBounds();
            if (!isVisible() || bounds.isEmpty()) {
                return;
            }

            // The bitmap is decoded on each draw because drawContent recycles it after drawing.
            photoBitmap = photoBytes != null
                ? BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length) : null;
            // Draw letter/image.
            drawContent(canvas);
        }
    }

    /**
     * Layers go in order: background first, then the photo, the letter or the default avatar on
     * top.
     */
    @SuppressLint("AvoidMax/Min")
    private void drawContent(final Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        final Rect bounds = getBounds();
        // One index picks both the background colors and the letter color, so a contact's tile
        // stays consistent.
        final int colorIndex = getColorIndex();

        int gradientStartA;
        int gradientEndA;
        // Detail mode gives the gradient the same start and end color, which yields a flat fill.
        if (isDetailMode()) {
            gradientStartA = pureColors.getColor(colorIndex, defaultPureColorDetail);
            gradientEndA = gradientStartA;
        } else {
            gradientStartA = gradientStartColors.getColor(colorIndex, defaultGradientColor);
            gradientEndA = gradientEndColors.getColor(colorIndex, defaultGradientColor);
        }
        // The gradient runs diagonally from (0, 0) to (width, height) and does not follow
        // bounds.left or bounds.top.
        LinearGradient linearGradient = new LinearGradient(0, 0, bounds.width(), bounds.height(),
            gradientStartA, gradientEndA, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        if (showMultiPortrait) {
            MultiPortraits multiPortraits = new MultiPortraits(bounds.width(), bounds.height());
            multiPortraits.drawPortraits(shapeType, shapeVariant, canvas, paint);
        } else {
            canvas.drawRect(bounds, paint);
        }
        // Clearing the shader lets the letter's setColor take effect instead of the gradient.
        paint.setShader(null);
        // The photo replaces the letter and default avatar entirely; recycling frees it until the
        // next draw decodes it again.
        if (avatarType == 3 && photoBitmap != null) {
            drawPhoto(canvas);
            photoBitmap.recycle();
            return;
        }
        if (letter != null) {
            drawLetter(canvas, bounds, colorIndex);
        } else {
            drawDefaultAvatar(canvas);
        }
    }

    @SuppressLint("AvoidMax/Min")
    private void drawDefaultAvatar(Canvas canvas) {
        // The tint is set on the shared drawable just before conversion, so the detail or list
        // color is the one drawn.
        defaultAvatar.setTint(isDetailMode() ? defaultAvatarColorDetail : defaultAvatarColor);
        Bitmap newBitmap = ContactPhotoManager.drawableToBitmap(defaultAvatar);
        if (newBitmap == null) {
            LogUtils.w(TAG, "newBitmap is null");
            return;
        }
        Rect bounds = copyBounds();
        int min = (bounds.width() > bounds.height()) ? bounds.height() : bounds.width();

        // For example, with a 100-pixel smaller side and scale 1 this gives {-50, -50, 50, 50}
        // around the center.
        int[] offs = computeOffsets(min);
        // The vertical offset is added to both top and bottom, which moves the box without
        // resizing it.
        bounds.set(bounds.centerX() + offs[0], (int) (bounds.centerY() + offs[1] + verticalOffset * bounds.height()),
            bounds.centerX() + offs[2], (int) (bounds.centerY() + offs[3] + verticalOffset * bounds.height()));
        srcRect.set(0, 0, defaultAvatar.getIntrinsicWidth(), defaultAvatar.getIntrinsicHeight());
        canvas.drawBitmap(newBitmap, srcRect, bounds, paint);
    }

    /**
     * Draws into a centered square of side scale times the smaller side; for example, a 100-pixel
     * side with scale 0.8 gives padding 40 and an 80-pixel square. There is no shape shift and no
     * vertical offset.
     */
    private void drawPhoto(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        Rect bounds = copyBounds();
        int min = (bounds.width() > bounds.height()) ? bounds.height() : bounds.width();
        final int padding = (int) (scale * min / 2f);
        bounds.set(bounds.centerX() - padding, bounds.centerY() - padding, bounds.centerX() + padding, bounds.centerY() + padding);

        final int width = photoBitmap.getWidth();
        final int height = photoBitmap.getHeight();
        srcRect.set(0, 0, width, height);
        if (!photoBitmap.isRecycled()) {
            canvas.drawBitmap(photoBitmap, srcRect, bounds, paint);
        }
    }

    /**
     * Text size is scale times letterRatio times the smaller side; for example, 1 × 0.5 × 100
     * gives 50 pixels.
     */
    private void drawLetter(Canvas canvas, Rect bounds, int colorIndex) {
        final int minDimension = (bounds.width() > bounds.height()) ? bounds.height()
            : bounds.width();
        /*
         * Set the text size to be the correct dimensions for drawing the letter on the tile, and
         * retrieve the bounds of the text.
         */
        paint.setTextSize(scale * letterRatio * minDimension);
        paint.setTypeface(Typeface.create("HnChinese-medium", Typeface.NORMAL));
        // Glyph bounds go into srcRect and are used below to center the letter vertically.
        paint.getTextBounds(letter, 0, letter.length(), srcRect);
        paint.setColor(isDetailMode() ? defaultLetterFontColorDetail : letterFontColors.getColor(colorIndex,
            defaultLetterFontColor));
        float[] offsets = getTextOffset();
        // With CENTER alignment x is the glyph's horizontal center; subtracting exactCenterY,
        // which is negative for glyphs above the baseline, puts the glyph's middle on the target
        // y. For example, a center of 50 and exactCenterY of -18 give a baseline of 68.
        canvas.drawText(letter, 0, letter.length(),
            bounds.centerX() + offsets[0] * minDimension,
            bounds.centerY() + offsets[1] * minDimension - srcRect.exactCenterY()
                + verticalOffset * bounds.height(), paint);
    }

    /**
     * Returns {left, top, right, bottom} relative to the tile center. Types 1 and 2, and type 3
     * with variant 0, keep the full centered box. Other cases multiply padding by 1.5 and take a
     * box whose width and height equal that padding, 3/4 of the plain box, shifted to one side.
     * With padding 50, type 4 variant 3 gives 75 and {-28, -56, 46, 18}.
     */
    private int[] computeOffsets(int min) {
        int padding = (int) (scale * min / 2f);
        int[] result = new int[4];
        result[0] = -padding;
        result[1] = -padding;
        result[2] = padding;
        result[3] = padding;
        switch (shapeType) {
            case 1:
            case 2:
                break;
            case 3:
                switch (shapeVariant) {
                    case 1:
                        padding = scaleUp(padding);
                        fillOffsetsD(result, padding);
                        break;
                    case 2:
                        padding = scaleUp(padding);
                        fillOffsetsB(result, padding);
                        break;
                    default:
                        break;
                }
                break;
            default:
                padding = scaleUp(padding);
                switch (shapeVariant) {
                    case 0:
                        fillOffsetsC(result, padding);
                        break;
                    case 1:
                        fillOffsetsD(result, padding);
                        break;
                    case 2:
                        fillOffsetsB(result, padding);
                        break;
                    case 3:
                        fillOffsetsA(result, padding);
                        break;
                    default:
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * The cast truncates, so a padding of 33 becomes 49.
     */
    private int scaleUp(int padding) {
        return (int) (padding * 1.5f);
    }

    /**
     * The box's center moves right by 1/8 and up by 1/4 of the padding.
     */
    private void fillOffsetsA(int[] result, int padding) {
        result[0] = -(int) (padding * 0.375f);
        result[1] = -(int) (padding * 0.75f);
        result[2] = (int) (padding * 0.625f);
        result[3] = (int) (padding * 0.25f);
    }

    /**
     * The box's center moves left by 1/8 and up by 1/4 of the padding.
     */
    private void fillOffsetsB(int[] result, int padding) {
        result[0] = -(int) (padding * 0.625f);
        result[1] = -(int) (padding * 0.75f);
        result[2] = (int) (padding * 0.375f);
        result[3] = (int) (padding * 0.25f);
    }

    /**
     * The box's center moves right and down by 1/8 of the padding.
     */
    private void fillOffsetsC(int[] result, int padding) {
        result[0] = -(int) (padding * 0.375f);
        result[1] = -(int) (padding * 0.375f);
        result[2] = (int) (padding * 0.625f);
        result[3] = (int) (padding * 0.625f);
    }

    /**
     * The box's center moves left and down by 1/8 of the padding.
     */
    private void fillOffsetsD(int[] result, int padding) {
        result[0] = -(int) (padding * 0.625f);
        result[1] = -(int) (padding * 0.375f);
        result[2] = (int) (padding * 0.375f);
        result[3] = (int) (padding * 0.625f);
    }

    /**
     * Returns x and y shifts as fractions of the smaller side. The case map matches
     * computeOffsets, so the letter moves the same way the default avatar box does.
     */
    private float[] getTextOffset() {
        float[] result = {0f, 0f};
        switch (shapeType) {
            case 1:
            case 2:
                break;
            case 3:
                switch (shapeVariant) {
                    case 1:
                        setTextOffsetD(result);
                        break;
                    case 2:
                        setTextOffsetB(result);
                        break;
                    default:
                        break;
                }
                break;
            default:
                switch (shapeVariant) {
                    case 0:
                        setTextOffsetC(result);
                        break;
                    case 1:
                        setTextOffsetD(result);
                        break;
                    case 2:
                        setTextOffsetB(result);
                        break;
                    case 3:
                        setTextOffsetA(result);
                        break;
                    default:
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * A moves right and up, B left and up, C right and down, D left and down, each by an eighth of
     * the smaller side.
     */
    private void setTextOffsetA(float[] result) {
        result[0] = 0.125f;
        result[1] = -0.125f;
    }

    private void setTextOffsetB(float[] result) {
        result[0] = -0.125f;
        result[1] = -0.125f;
    }

    private void setTextOffsetC(float[] result) {
        result[0] = 0.125f;
        result[1] = 0.125f;
    }

    private void setTextOffsetD(float[] result) {
        result[0] = -0.125f;
        result[1] = 0.125f;
    }

    /**
     * The callers hold LOCK; the old arrays are recycled before the new ones are obtained, since
     * obtained TypedArrays are not otherwise returned.
     */
    private static void loadResources(Resources res) {
        for (TypedArray old : new TypedArray[] {gradientStartColors, gradientEndColors,
            letterFontColors, pureColors}) {
            if (old != null) {
                old.recycle();
            }
        }
        gradientStartColors = res.obtainTypedArray(R.array.gradient_start_colors_for_list);
        gradientEndColors = res.obtainTypedArray(R.array.gradient_end_colors_for_list);
        letterFontColors = res.obtainTypedArray(R.array.letter_font_colors_for_list);
        pureColors = res.obtainTypedArray(R.array.pure_colors_for_detail);

        defaultGradientColor = res.getColor(R.color.default_gradient_color_for_list);
        defaultPureColorDetail = res.getColor(R.color.default_pure_color_for_detail);
        defaultLetterFontColor = res.getColor(R.color.default_letter_font_color_for_list);
        defaultLetterFontColorDetail = res.getColor(R.color.default_letter_font_color_for_detail);

        defaultAvatarColor = res.getColor(R.color.default_avatar_color_for_list);
        defaultAvatarColorDetail = res.getColor(R.color.default_avatar_color_for_detail);
        defaultAvatar = res.getDrawable(R.drawable.ic_contact_default_avatar);

        // Only the letter color table sets the count, and the same index is then read from the
        // other three tables.
        colorCount = letterFontColors.length();
    }

    /** Avatar types 2 and 3 are drawn in the detail style. */
    private boolean isDetailMode() {
        return avatarType == 2 || avatarType == 3;
    }

    /**
     * Tests ASCII letters only; accented Latin letters do not match.
     */
    private static boolean isLatinLetter(char c) {
        return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
    }

    /**
     * Scans from the end, so the last character in the CJK unified ideograph range 0x4E00 to
     * 0x9FA5 wins. Without one, the trimmed first character is used if it is an ASCII letter,
     * upper-cased, so " mary" gives "M". Otherwise letter is not assigned.
     */
    private void parseLetter(String displayNameOrEmail) {
        if (displayNameOrEmail == null || displayNameOrEmail.length() <= 0) {
            return;
        }
        for (int index = displayNameOrEmail.length() - 1; index >= 0; index--) {
            char letterChar = displayNameOrEmail.charAt(index);
            if (letterChar >= 0x4E00 && letterChar <= 0x9FA5) {
                letter = String.valueOf(letterChar);
                return;
            }
        }
        // Characters U+202A, the left-to-right embedding mark, are removed so they cannot hide the
        // first letter.
        String result = displayNameOrEmail.trim().replace("\u202a", "");
        // The '0' placeholder is not a Latin letter, so a string that trims to empty leaves letter
        // unassigned.
        char firstChar = '0';
        if (result.length() > 0) {
            firstChar = result.charAt(0);
        }
        if (isLatinLetter(firstChar)) {
            letter = String.valueOf(Character.toUpperCase(firstChar));
        }
    }

    private boolean anyNull(TypedArray[] array) {
        for (TypedArray a : array) {
            if (a == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * Masking with 0xFFF gives 0 to 4095, which is never negative, so Math.abs changes nothing.
     * For example, a masked 837 with 8 colors gives index 5. An empty or null key gives 0.
     */
    private int getColorIndex() {
        if (TextUtils.isEmpty(contactKey) || colorCount == 0) {
            return 0;
        } else {
            int hashcode = contactKey.hashCode();
            return Math.abs(hashcode & 0xFFF) % colorCount;
        }
    }
}
