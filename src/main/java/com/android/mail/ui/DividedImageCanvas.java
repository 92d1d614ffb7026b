package com.android.mail.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One avatar made of up to several contact portraits: each key (email address) gets a division
 * index, each portrait is drawn at the full canvas size (the tile drawables shape their own share
 * from the portrait count and index), and the composed bitmap is handed to the callback.
 */
public class DividedImageCanvas implements ImageCanvas {
    /** Told each time the composed bitmap changes. */
    public interface InvalidateCallback {
        void invalidate();
    }

    private final Context context;
    private final InvalidateCallback callback;
    private final Map<String, Integer> divisionMap = new LinkedHashMap<>();
    private final Map<String, Bitmap> drawn = new HashMap<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    private Bitmap bitmap;

    public DividedImageCanvas(Context context, InvalidateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    /** Sets the keys that share the canvas, in display order, dropping what was drawn before. */
    public void setDivisionIds(List<String> keys) {
        reset();
        if (keys != null) {
            for (String key : keys) {
                if (key != null && !divisionMap.containsKey(key)) {
                    divisionMap.put(key, divisionMap.size());
                }
            }
        }
    }

    /** The division index of every key. */
    public Map<String, Integer> getDivisionMap() {
        return new LinkedHashMap<>(divisionMap);
    }

    public void reset() {
        divisionMap.clear();
        drawn.clear();
        bitmap = null;
    }

    @Override
    public void getDimensions(Object key, Dimensions outDim) {
        outDim.width = width;
        outDim.height = height;
        outDim.extraWidth = 0;
        outDim.extraHeight = 0;
        Integer index = key == null ? null : divisionMap.get(key.toString());
        outDim.portraitCount = Math.max(1, divisionMap.size());
        outDim.portraitIndex = index == null ? 0 : index;
    }

    @Override
    public void drawImage(Bitmap image, Object key) {
        if (image == null || key == null || !divisionMap.containsKey(key.toString())) {
            return;
        }
        drawn.put(key.toString(), image);
        if (width <= 0 || height <= 0) {
            width = image.getWidth();
            height = image.getHeight();
        }
        redraw();
    }

    /** A generated letter tile; a real photo drawn before it for the same key is kept. */
    public void drawDefaultImage(Bitmap image, Object key) {
        if (key != null && drawn.containsKey(key.toString())) {
            return;
        }
        drawImage(image, key);
    }

    /** The composed avatar, or null while nothing has been drawn. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    private void redraw() {
        if (width <= 0 || height <= 0 || drawn.isEmpty()) {
            return;
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        Rect dest = new Rect(0, 0, width, height);
        for (String key : divisionMap.keySet()) {
            Bitmap image = drawn.get(key);
            if (image != null) {
                canvas.drawBitmap(image, null, dest, paint);
            }
        }
        if (callback != null) {
            callback.invalidate();
        }
    }
}
