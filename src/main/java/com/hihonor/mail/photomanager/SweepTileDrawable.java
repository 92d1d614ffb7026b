/*
 * Draws a contact tile as a sweep-gradient ring or a sweep-gradient filled square, then places a
 * decoded photo, a single letter taken from the contact name, or a tinted default avatar inside
 * it. Colors, stroke widths and avatar drawables come from resources loaded into static fields
 * under one shared lock, so later instances reuse what earlier ones loaded. Callers construct it
 * with the photo bytes, then may set the contact, offset, scale and color mode. Each draw decodes
 * the photo again, picks the ring or fill path from isDetail and useDefaultColor, and lays out the
 * inner content from the current bounds.
 */
package com.hihonor.mail.photomanager;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.android.baseutils.LogUtils;
import com.android.mail.photomanager.ContactPhotoManager;
import com.android.mail.ui.ImageCanvas;
import com.google.common.base.Preconditions;
import com.hihonor.email.R;

import java.util.Optional;

public class SweepTileDrawable extends TileDrawable {
    private static final String TAG = "SweepTileDrawable";

    /**
     * Guards the static resource fields while they load and is held for the whole of draw, so a
     * draw never sees them half written.
     */
    private static final Object LOCK = new Object();

    /**
     * Pixel sizes read in loadResources; the detail values serve large styles (2 and 3), the list
     * value all others.
     */
    private static volatile float listStrokeWidth;
    private static volatile float detailStrokeWidth;
    private static volatile float detailSpace;

    private static volatile int listAvatarColor;

    private static volatile int detailAvatarColor;

    private static volatile int detailLetterColor;

    /**
     * Shared by every instance, so the setTint in drawAvatar changes the same drawable object for
     * all of them.
     */
    private static volatile Drawable listAvatarDrawable;
    private static volatile Drawable detailAvatarDrawable;

    /**
     * Loaded only while null and then kept; the colors and dimensions below are re-read on each
     * construction that has resources.
     */
    private static volatile TypedArray circleColors;
    private static volatile TypedArray gradientColors;
    private static volatile TypedArray listLetterColors;
    private static volatile int circleDefaultColor;
    private static volatile int gradientDefaultColor;
    private static volatile int listLetterDefaultColor;

    private final Paint paint;

    /**
     * Reused both as the source rectangle for bitmaps and as the measured text bounds in
     * drawLetter.
     */
    private final Rect sourceRect = new Rect();

    /**
     * Fraction of the smaller bounds dimension given to the avatar, photo and letter; 1 uses the
     * full size.
     */
    private float scale = 1.0f;

    /**
     * Per-instance copies of the resource colors, filled in loadResources together with fixed
     * positions.
     */
    private int[] sweepColors;
    private float[] sweepPositions;
    private int[] linearColors;
    private float[] linearPositions;

    private boolean isDetail;
    private int style;

    private byte[] photoBytes;
    private Bitmap bitmap;
    private String letter;
    private float letterRatio;

    /**
     * Fraction of the tile, kept in [-0.5, 0.5] by setVerticalOffset, that moves the avatar and
     * letter down when positive and up when negative.
     */
    private float verticalOffset = 0f;

    private boolean useDefaultColor = true;
    /**
     * Handed to createMultiPortraitBitmap; they stay 1 and 0 when no size is given.
     */
    private int photoWidth = 1;
    private int photoHeight = 0;

    /**
     * With a null res, letterRatio stays 0 and the color arrays stay unset, so draw returns early.
     */
    public SweepTileDrawable(Resources res, boolean isDetail, int style, byte[] photoBytes,
            ImageCanvas.Dimensions size) {
        // isLargeStyle() below depends on the style field
        this.style = style;
        if (res != null) {
            int id;
            // Detail tiles use the shortcut ratio, large styles the detail ratio, and everything
            // else the list ratio.
            if (isDetail) {
                id = R.dimen.letter_to_tile_ratio_for_Shortcut;
            } else if (isLargeStyle()) {
                id = R.dimen.letter_to_tile_ratio_for_detail;
            } else {
                id = R.dimen.letter_to_tile_ratio_for_list;
            }
            // With base 1 the fraction comes back as is, so a 50% dimen gives 0.5.
            letterRatio = res.getFraction(id, 1, 1);

            synchronized (LOCK) {
                loadResources(res);
            }
        } else {
            LogUtils.w(TAG, "res is null");
        }

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);

        this.isDetail = isDetail;
        // Copying keeps later writes to the caller's array out of what gets decoded.
        this.photoBytes = (photoBytes != null) ? photoBytes.clone() : null;
        if (size != null) {
            this.photoWidth = size.width;
            this.photoHeight = size.height;
        }
    }

    @Override
    public void setContact(String name, String emailAddress) {
        updateLetter(name);
    }

    @Override
    public void setUseDefaultColor(boolean useDefaultColor) {
        this.useDefaultColor = useDefaultColor;
    }

    @Override
    public void setVerticalOffset(float verticalOffset) {
        // Throws IllegalArgumentException outside [-0.5, 0.5] and then keeps the previous offset.
        Preconditions.checkArgument(verticalOffset >= -0.5f && verticalOffset <= 0.5f);
        this.verticalOffset = verticalOffset;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (canvas == null) {
            return;
        }

        synchronized (LOCK) {
            // Nothing is drawn until resources have loaded, because both gradients need the color
            // arrays.
            if (sweepColors == null
                    || hasNullArray(new TypedArray[]{circleColors, gradientColors, listLetterColors})) {
                return;
            }

            // Decoded on every draw, since the ring path recycles the bitmap once it has drawn it.
            decodePhoto();

            // Detail tiles without default coloring get the filled square; all other tiles get the
            // ring.
            if (!isDetail || useDefaultColor) {
                drawSweepRing(canvas);
            } else {
                drawSweepFill(canvas);
            }
        }
    }

    /**
     * Centers the tinted default avatar in an inset square. With 100x100 bounds, scale 1 and a
     * list stroke of 4, space is 8, scaledSize 50 and spaceWidth 4, giving (4,4)-(96,96) before
     * the vertical shift of verticalOffset * 100; large styles use detailSpace plus the stroke as
     * space.
     */
    private void drawAvatar(Canvas canvas) {
        final Rect bounds = copyBounds();
        final boolean isSweep = isLargeStyle();
        final int minDimension = Math.min(bounds.width(), bounds.height());
        final int stroke = (int) (isSweep ? detailStrokeWidth : listStrokeWidth);
        final float space = isSweep ? detailSpace + stroke : stroke * 2.0f;

        final int scaledSize = (int) (minDimension * scale / 2.0f);
        final float spaceWidth = space / 2.0f;
        bounds.set((int) (bounds.centerX() - scaledSize + spaceWidth),
                (int) (bounds.centerY() - scaledSize + spaceWidth + verticalOffset * minDimension),
                (int) (bounds.centerX() + scaledSize - spaceWidth),
                (int) (bounds.centerY() + scaledSize - spaceWidth + verticalOffset * minDimension));

        // The whole intrinsic image is the source, so it is stretched to fit the target square.
        final int svgWidth = (isSweep ? detailAvatarDrawable : listAvatarDrawable).getIntrinsicWidth();
        final int svgHeight = (isSweep ? detailAvatarDrawable : listAvatarDrawable).getIntrinsicHeight();
        sourceRect.set(0, 0, svgWidth, svgHeight);

        final int avatarColor;
        // Large styles always use the detail color; otherwise the ring path takes the list color
        // and the fill path the detail color.
        if (isSweep) {
            avatarColor = detailAvatarColor;
        } else if (!isDetail || useDefaultColor) {
            avatarColor = listAvatarColor;
        } else {
            avatarColor = detailAvatarColor;
        }
        (isSweep ? detailAvatarDrawable : listAvatarDrawable).setTint(avatarColor);

        canvas.drawBitmap(
                ContactPhotoManager.drawableToBitmap(isSweep ? detailAvatarDrawable : listAvatarDrawable),
                sourceRect,
                bounds, paint);
    }

    /**
     * Fills a disc with a diagonal gradient from the top-left to the bottom-right of the bounds,
     * sized inside the ring and gap, e.g. radius (100 - 4 - 6) / 2 = 47 for a 100 px tile, stroke
     * 4 and space 6.
     */
    private void drawGradientCircle(Canvas canvas, Rect bounds) {
        final int minDimension = Math.min(bounds.width(), bounds.height());
        final float stroke = isLargeStyle() ? detailStrokeWidth : listStrokeWidth;
        Shader linear = new LinearGradient(0, 0,
                bounds.width(), bounds.height(),
                linearColors,
                linearPositions,
                Shader.TileMode.CLAMP);

        paint.setStyle(Paint.Style.FILL);
        paint.setShader(linear);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                (minDimension - stroke - detailSpace) / 2.0f, paint);
        paint.setShader(null);
    }

    private void drawSweepRing(Canvas canvas) {
        final float ringStrokeWidth = isLargeStyle() ? detailStrokeWidth : listStrokeWidth;
        paint.setStrokeWidth(ringStrokeWidth);
        // Once the shader below is set, it supplies the ring's colors in place of this one.
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        Rect bounds = getBounds();

        Shader sweep = new SweepGradient(bounds.width() / 2.0f,
                bounds.height() / 2.0f, sweepColors, sweepPositions);

        // SweepGradient starts at 3 o'clock; turning it 180 degrees about the center moves the
        // start to 9 o'clock.
        Matrix matrix = new Matrix();
        matrix.setRotate(180.0f, bounds.width() / 2.0f,
                bounds.height() / 2.0f);
        sweep.setLocalMatrix(matrix);

        paint.setShader(sweep);
        // Insetting by half the stroke keeps the whole stroke within the width and height,
        // measured from the canvas origin.
        canvas.drawArc(new RectF(ringStrokeWidth / 2.0f,
                ringStrokeWidth / 2.0f, bounds.width() - ringStrokeWidth / 2.0f,
                bounds.height() - ringStrokeWidth / 2.0f), 0, 360f,
                false, paint);
        paint.setShader(null);

        // A photo shows only when the sweep feature is on and a bitmap was produced; style 3 puts
        // the gradient disc behind it.
        if (ContactPhotoManager.isSweepEnabled() && bitmap != null) {
            if (style == 3) {
                drawGradientCircle(canvas, bounds);
            }
            drawPhoto(canvas);
            // Recycled straight after use; the next draw decodes a fresh bitmap.
            bitmap.recycle();
        } else {
            if (isLargeStyle()) {
                drawGradientCircle(canvas, bounds);
            }

            // A letter from setContact takes precedence over the default avatar.
            if (letter != null) {
                drawLetter(canvas, bounds);
            } else {
                drawAvatar(canvas);
            }
        }
    }

    /**
     * Uses the same inset square as drawAvatar but with no vertical offset, and stretches the
     * whole bitmap into it.
     */
    private void drawPhoto(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        final Rect bounds = copyBounds();
        final boolean isSweep = isLargeStyle();
        final int minDimension = Math.min(bounds.width(), bounds.height());
        final int stroke = (int) (isSweep ? detailStrokeWidth : listStrokeWidth);
        final float space = isSweep ? detailSpace + stroke : stroke * 2.0f;

        final int scaledSize = (int) (minDimension * scale / 2.0f);
        final float spaceWidth = space / 2.0f;
        bounds.set((int) (bounds.centerX() - scaledSize + spaceWidth),
                (int) (bounds.centerY() - scaledSize + spaceWidth),
                (int) (bounds.centerX() + scaledSize - spaceWidth),
                (int) (bounds.centerY() + scaledSize - spaceWidth));

        final int photoWidth = bitmap.getWidth();
        final int photoHeight = bitmap.getHeight();
        sourceRect.set(0, 0, photoWidth, photoHeight);

        if (!bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap,
                    sourceRect,
                    bounds, paint);
        }
    }

    /**
     * Text size is scale * letterRatio * minDimension, e.g. 1 * 0.5 * 100 = 50 px.
     */
    private void drawLetter(Canvas canvas, Rect bounds) {
        final int minDimension = Math.min(bounds.width(), bounds.height());
        paint.setTextSize(scale * letterRatio * minDimension);
        // Measures the glyph so its visual center, not the baseline, can be placed at the tile
        // center.
        paint.getTextBounds(letter, 0, letter.length(), sourceRect);
        paint.setTypeface(Typeface.create("HnChinese-medium", Typeface.NORMAL));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        // Large styles use the detail letter color; otherwise the ring path uses the list default
        // and the fill path the detail color.
        if (isLargeStyle()) {
            paint.setColor(detailLetterColor);
        } else if (!isDetail || useDefaultColor) {
            paint.setColor(listLetterDefaultColor);
        } else {
            paint.setColor(detailLetterColor);
        }

        // The baseline goes to centerY + offset * height - exactCenterY; glyphs sit above the
        // baseline, so exactCenterY is negative, e.g. bounds from -36 to 0 give -18 and a baseline
        // of 68 on a tile centered at 50.
        canvas.drawText(letter, 0, letter.length(), bounds.centerX(),
                bounds.centerY() + verticalOffset * bounds.height() - sourceRect.exactCenterY(), paint);
    }

    /**
     * Fills the whole tile with an unrotated sweep gradient and then puts a letter or avatar on
     * it; when a photo bitmap exists it returns without drawing anything.
     */
    private void drawSweepFill(Canvas canvas) {
        if (bitmap != null) {
            return;
        }
        final Rect bounds = getBounds();
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        SweepGradient sweep = new SweepGradient(bounds.width() / 2.0f,
                bounds.height() / 2.0f, sweepColors, sweepPositions);

        paint.setShader(sweep);
        canvas.drawRect(new RectF(0f, 0f, bounds.width(), bounds.height()), paint);
        paint.setShader(null);

        if (letter != null) {
            drawLetter(canvas, bounds);
        } else {
            drawAvatar(canvas);
        }
    }

    /**
     * Takes the last character in U+4E00..U+9FA5; failing that, the first character of the trimmed
     * name with U+202A removed, uppercased, if it is an ASCII letter. "alice" gives "A", while
     * "3com" leaves letter as it was, which is null at first.
     */
    private void updateLetter(String displayName) {
        if (displayName != null && displayName.length() > 0) {
            // Prefer the last CJK ideograph of the name
            for (int i = displayName.length() - 1; i >= 0; --i) {
                char current = displayName.charAt(i);
                if (current >= '\u4E00' && current <= '\u9FA5') {
                    letter = String.valueOf(current);
                    return;
                }
            }

            // Otherwise use the first character if it is a Latin letter
            char firstChar = '0';
            String name = displayName.trim().replace("\u202a", "");
            if (name.length() > 0) {
                firstChar = name.charAt(0);
            }
            if (isAsciiLetter(firstChar)) {
                letter = String.valueOf(Character.toUpperCase(firstChar));
            }
        }
    }

    /**
     * Runs under LOCK from the constructor; the drawables and typed arrays load only while null,
     * the colors and sizes on every call.
     */
    private void loadResources(Resources res) {
        if (listAvatarDrawable == null) {
            listAvatarDrawable = res.getDrawable(R.drawable.ic_honor_default_avatar_for_list);
        }
        if (detailAvatarDrawable == null) {
            detailAvatarDrawable = res.getDrawable(R.drawable.ic_honor_default_avatar_for_detail);
        }
        if (circleColors == null) {
            circleColors = res.obtainTypedArray(R.array.sweep_circle_colors);
        }
        if (gradientColors == null) {
            gradientColors = res.obtainTypedArray(R.array.sweep_gradient_colors);
        }
        if (listLetterColors == null) {
            listLetterColors = res.obtainTypedArray(R.array.sweep_list_letter_colors);
        }

        circleDefaultColor = res.getColor(R.color.sweep_circle_default_color);
        gradientDefaultColor = res.getColor(R.color.sweep_gradient_default_color);
        listAvatarColor = res.getColor(R.color.sweep_list_avatar_default_color);
        detailAvatarColor = res.getColor(R.color.sweep_detail_avatar_default_color);
        listLetterDefaultColor = res.getColor(R.color.sweep_list_letter_default_color);
        detailLetterColor = res.getColor(R.color.sweep_detail_letter_default_color);
        listStrokeWidth = res.getDimensionPixelSize(R.dimen.sweep_stroke_width_for_list);
        detailStrokeWidth = res.getDimensionPixelSize(R.dimen.sweep_stroke_width_for_detail);
        detailSpace = res.getDimensionPixelSize(R.dimen.sweep_space_for_detail);

        sweepColors = new int[circleColors.length()];
        for (int i = 0, length = circleColors.length(); i < length; ++i) {
            // An entry the array leaves undefined falls back to the default color.
            sweepColors[i] = circleColors.getColor(i, circleDefaultColor);
        }
        linearColors = new int[gradientColors.length()];
        for (int i = 0, length = gradientColors.length(); i < length; ++i) {
            linearColors[i] = gradientColors.getColor(i, gradientDefaultColor);
        }

        // The gradient constructors throw when positions and colors differ in length, so the
        // resource arrays need exactly four circle colors and three gradient colors.
        sweepPositions = new float[]{0f, 0.5f, 0.8f, 1f};
        linearPositions = new float[]{0.0f, 0.5f, 1.0f};
    }

    @Override
    public int getOpacity() {
        // Reports opaque whatever the alpha or content.
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter act through the single paint, so they reach everything this
        // drawable draws.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    private boolean isLargeStyle() {
        return style == 2 || style == 3;
    }

    /**
     * Only A-Z and a-z count; accented and non-Latin letters return false.
     */
    private static boolean isAsciiLetter(char c) {
        return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z';
    }

    private boolean hasNullArray(TypedArray[] typedArrays) {
        for (TypedArray typedArray : typedArrays) {
            if (typedArray == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * decodeByteArray gives null for bytes it cannot decode. Without default coloring that result
     * is used as is; otherwise it goes through createMultiPortraitBitmap with the stored size, and
     * an empty Optional leaves no bitmap.
     */
    private void decodePhoto() {
        Bitmap bitmap = null;
        if (photoBytes != null) {
            bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
        }
        if (!useDefaultColor) {
            this.bitmap = bitmap;
        } else {
            final Optional<Bitmap> composePhoto = ContactPhotoManager.createMultiPortraitBitmap(
                    bitmap, isLargeStyle(), photoWidth, photoHeight);
            this.bitmap = composePhoto.isPresent() ? composePhoto.get() : null;
        }
    }
}
