/*
 * Draws a list-card background by wrapping a LayerDrawable that is inflated from the
 * hnCardBackground attribute. Its card_background layer must be a GradientDrawable, and its
 * card_divider layer is the divider line. Most Drawable calls go straight to that layer drawable,
 * while this class owns the corner shape, the horizontal insets and a one-shot clip. The card type
 * picks which corners are rounded and whether the divider shows, and setCornerRadii serves both as
 * a direct setter and as the property the corner animators drive. Horizontal insets add card or
 * divider padding, the safe-area inset and the user inset, then are pushed into the layers and the
 * child bounds.
 */
package com.hihonor.uikit.hwrecyclerview.card.drawable;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.Size;

import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwwidgetsafeinsets.widget.IHnSafeInsetsApplicable;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 框线卡背景
 */
public class HnCardDrawable extends Drawable
        implements Drawable.Callback, IHnSafeInsetsApplicable {
    private static final String TAG = "HnCardDrawable";
    private static final int CORNER_COUNT = 4;
    private static final int PATH_ARRAY_SIZE = 8;
    private static final int ALPHA_OPAQUE = 255;
    private static final int ALPHA_TRANSPARENT = 0;

    /**
     * Wrapped layer list, set only by inflate; nearly every overridden Drawable method forwards to
     * it.
     */
    private LayerDrawable layerDrawable;
    /**
     * The card_background layer, through which corner radii and the outline are applied; it stays
     * null until inflate finds a GradientDrawable there, and its uses are null-guarded except
     * inside drawBackground.
     */
    private GradientDrawable cardBackgroundDrawable;
    // 分割线drawable
    private Drawable dividerDrawable;
    // 圆角
    private float cornerRadius;
    // 按卡片类型设置
    private int cardType = -1;
    // 用来保存圆角半径
    private float[] cornerRadii = new float[CORNER_COUNT];
    // 分割线的起点缩进
    private int dividerPaddingStart;
    // 分割线的终点缩进
    private int dividerPaddingEnd;
    // 卡背景的起点缩进
    private int cardPaddingStart;
    // 卡背景的终点缩进
    private int cardPaddingEnd;
    // 卡背景的起点安全区
    private int safeInsetStartOffset;
    // 卡背景的终点安全区
    private int safeInsetEndOffset;
    // 卡背景的起点内嵌缩进
    private int insetStartOffsetByUser;
    // 卡背景的终点内嵌缩进
    private int insetEndOffsetByUser;
    // 绘制背景时，保存一个绘制路径
    private Path clipPath = new Path();
    // 绘制背景时，保存绘制的rect
    private RectF clipRect = new RectF();
    // 控制裁剪的开关
    private boolean clipEnabled;
    // 保存裁剪时的拼接距离
    private int clipOffset;
    // 为true时，剪切区域延伸到底部
    private boolean clipExtendBottom;
    // 影响分割线透明度
    private boolean dividerVisible;
    // 模糊开关控件
    private HnBlurSwitch blurSwitch;

    /**
     * Without a theme, attributes come straight from resources and theme references stay
     * unresolved; with a theme, styled attributes are read with no default style attribute or
     * resource.
     */
    private static TypedArray obtainTypedArray(@NonNull Resources res, @Nullable Resources.Theme theme,
                                               @NonNull AttributeSet set, @NonNull int[] attrs) {
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    /**
     * Copies the background's single corner radius into all four slots of cornerRadii, so a corner
     * animator created right after inflation starts from the inflated shape.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void loadCornerRadiiFromBackground() {
        if (cardBackgroundDrawable == null) {
            return;
        }
        for (int index = 0; index < cornerRadii.length; index++) {
            cornerRadii[index] = cardBackgroundDrawable.getCornerRadius();
        }
    }

    /**
     * Keeps cornerRadii in step with the uniform radius set on the background, so the next
     * animator starts from what is shown; the cornerRadius field itself is not changed here.
     */
    private void applyCornerRadius(float cornerRadius) {
        cornerRadii[0] = cornerRadius;
        cornerRadii[1] = cornerRadius;
        cornerRadii[2] = cornerRadius;
        cornerRadii[3] = cornerRadius;
        if (cardBackgroundDrawable != null) {
            cardBackgroundDrawable.setCornerRadius(cornerRadius);
        }
        invalidateSelf();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void drawBackground(Canvas canvas) {
        if (layerDrawable == null) {
            HnLogger.error(TAG, "drawBackground failed background drawable is null");
            return;
        }
        // Divider alpha follows the card type: types 1 and 2 are opaque, while 0, 3, the initial
        // -1 and any other value are transparent.
        if (cardType == 1 || cardType == 2) {
            dividerDrawable.setAlpha(ALPHA_OPAQUE);
        } else {
            dividerDrawable.setAlpha(ALPHA_TRANSPARENT);
        }
        // The clip is one-shot: clipRoundRect arms it, and this branch clears clipEnabled after
        // one draw, so the next draw without a new call is unclipped.
        if (clipEnabled) {
            canvas.save();
            // Eight values as x,y pairs clockwise from top-left: the top two corners are square,
            // and the bottom two are rounded with cornerRadius.
            float [] radii = new float[] {0f, 0f, 0f, 0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
            Rect currentBounds = cardBackgroundDrawable.getBounds();
            // Default clip area runs from the background's top edge down clipOffset pixels.
            clipRect.set(currentBounds.left, currentBounds.top, currentBounds.right, currentBounds.top + clipOffset);
            // 需要延伸到底部时，仅剪切一次
            if (clipExtendBottom) {
                // The bottom is pushed past the background by cornerRadius - clipOffset, e.g.
                // bottom 200, radius 16, offset 4 gives 212; updateDividerAlpha then replaces the
                // alpha chosen above for this frame.
                clipRect.set(currentBounds.left, currentBounds.top, currentBounds.right,
                        currentBounds.bottom + cornerRadius - clipOffset);
                clipExtendBottom = false;
                updateDividerAlpha();
            } else if (clipOffset < cornerRadius) {
                // When the offset is shorter than the radius, the top is raised so the rect is
                // exactly cornerRadius tall: radius 16, offset 10 gives top-6 to top+10, so the
                // full bottom radius fits while only 10 pixels show.
                clipRect.set(currentBounds.left, currentBounds.top - (cornerRadius - clipOffset),
                        currentBounds.right, currentBounds.top + clipOffset);
            }
            clipPath.addRoundRect(clipRect, radii, Path.Direction.CW);
            canvas.clipPath(clipPath);
            // 将裁剪路径同步给模糊开关
            if (blurSwitch != null) {
                blurSwitch.setBlurOutLine(clipPath);
            }
            // addRoundRect appends to the path, so it is emptied after clipping and the handoff to
            // the blur switch; the next armed clip then starts from an empty path.
            clipPath.reset();
            clipEnabled = false;

            // Drawing between save and restore limits the clip to this drawable's layers.
            layerDrawable.draw(canvas);
            canvas.restore();
        } else {
            // 未裁剪时，以背景边界作为模糊轮廓
            if (blurSwitch != null) {
                // With no clip, the blur outline is the background's full rectangle, including its
                // current insets.
                Rect currentBounds = cardBackgroundDrawable.getBounds();
                blurSwitch.setBlurOutLine(currentBounds.left, currentBounds.top, currentBounds.right, currentBounds.bottom);
            }
            layerDrawable.draw(canvas);
        }
    }

    @NonNull
    @Size(value = CORNER_COUNT)
    private float[] getCornerRadiiForType(int cardType) {
        float[] cardRadii;
        switch (cardType) {
            case 0:
                cardRadii = new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius};
                break;
            case 3:
                cardRadii = new float[] {0f, 0f, cornerRadius, cornerRadius};
                break;
            case 1:
                cardRadii = new float[] {cornerRadius, cornerRadius, 0f, 0f};
                break;
            default:
                cardRadii = new float[] {0f, 0f, 0f, 0f};
                break;
        }
        return cardRadii;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateLayerInsets() {
        int cardBackgroundIndex = layerDrawable.findIndexByLayerId(R.id.card_background);
        // Layout direction comes from the default locale, so start and end insets land on the
        // correct side for the language.
        layerDrawable.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
        if (cardBackgroundIndex >= 0) {
            // Card inset is padding + safe inset + user inset, e.g. 8 + 20 + 0 = 28 on the start
            // side; it is applied only if the layer id exists.
            layerDrawable.setLayerInsetStart(cardBackgroundIndex, cardPaddingStart + safeInsetStartOffset + insetStartOffsetByUser);
            layerDrawable.setLayerInsetEnd(cardBackgroundIndex, cardPaddingEnd + safeInsetEndOffset + insetEndOffsetByUser);
        }

        int dividerIndex = layerDrawable.findIndexByLayerId(R.id.card_divider);
        if (dividerIndex >= 0) {
            // The divider uses its own padding but the same safe and user insets, so both layers
            // shift together when the safe area changes.
            layerDrawable.setLayerInsetStart(dividerIndex, dividerPaddingStart + safeInsetStartOffset + insetStartOffsetByUser);
            layerDrawable.setLayerInsetEnd(dividerIndex, dividerPaddingEnd + safeInsetEndOffset + insetEndOffsetByUser);
        }
    }

    /**
     * Corners for known types are applied first, and the type is stored even when unknown; an
     * unknown type keeps the current corners, but drawBackground then hides the divider.
     */
    private void applyCardType(int cardType) {
        switch (cardType) {
            case 0:
                applyCornerRadius(cornerRadius);
                break;
            case 3:
                setCornerRadii(0, 0, cornerRadius, cornerRadius);
                break;
            case 1:
                setCornerRadii(cornerRadius, cornerRadius, 0, 0);
                break;
            case 2:
                setCornerRadii(0, 0, 0, 0);
                break;
            default:
                break;
        }
        this.cardType = cardType;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateChildBounds() {
        if (layerDrawable == null) {
            return;
        }
        Rect layerBounds = layerDrawable.getBounds();
        int cardBackgroundIndex = layerDrawable.findIndexByLayerId(R.id.card_background);
        if (cardBackgroundIndex >= 0 && cardBackgroundDrawable != null) {
            Rect childBounds = cardBackgroundDrawable.getBounds();
            if (layerDrawable.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                cardBackgroundDrawable.setBounds(layerBounds.left + layerDrawable.getLayerInsetStart(cardBackgroundIndex), childBounds.top,
                        layerBounds.right - layerDrawable.getLayerInsetEnd(cardBackgroundIndex), childBounds.bottom);
            } else {
                cardBackgroundDrawable.setBounds(layerBounds.left + layerDrawable.getLayerInsetEnd(cardBackgroundIndex), childBounds.top,
                        layerBounds.right - layerDrawable.getLayerInsetStart(cardBackgroundIndex), childBounds.bottom);
            }
        }

        int dividerIndex = layerDrawable.findIndexByLayerId(R.id.card_divider);
        if (dividerIndex >= 0 && dividerDrawable != null) {
            Rect childBounds = dividerDrawable.getBounds();
            if (layerDrawable.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                dividerDrawable.setBounds(layerBounds.left + layerDrawable.getLayerInsetStart(dividerIndex), childBounds.top,
                        layerBounds.right - layerDrawable.getLayerInsetEnd(dividerIndex), childBounds.bottom);
            } else {
                dividerDrawable.setBounds(layerBounds.left + layerDrawable.getLayerInsetEnd(dividerIndex), childBounds.top,
                        layerBounds.right - layerDrawable.getLayerInsetStart(dividerIndex), childBounds.bottom);
            }
        }
    }

    // 根据裁剪设置更新分割线透明度
    private void updateDividerAlpha() {
        // Runs only from the extend-bottom clip branch. The visible flag is consumed when it makes
        // the divider opaque, so it affects only the frame that clipRoundRect armed.
        if (dividerVisible) {
            dividerDrawable.setAlpha(ALPHA_OPAQUE);
            dividerVisible = false;
        } else {
            dividerDrawable.setAlpha(ALPHA_TRANSPARENT);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void applySafeInsetOffset(int startOffset, int endOffset) {
        // Safe-area offsets from the insets interface are stored, and insets, child bounds and a
        // redraw follow at once in that order, so bounds use the new inset values.
        HnLogger.info(TAG, "StartOffset = " + startOffset + " EndOffset = " + endOffset);
        safeInsetStartOffset = startOffset;
        safeInsetEndOffset = endOffset;
        updateLayerInsets();
        updateChildBounds();
        invalidateSelf();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void applyTheme(@NonNull Resources.Theme theme) {
        layerDrawable.applyTheme(theme);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public boolean canApplyTheme() {
        return layerDrawable.canApplyTheme();
    }

    /**
     * 设置剪切路径
     *
     * @param offset 剪切距离
     * @param isExtendBottom 是否直接剪切底部
     * @param isDividerVisible 影响分割线透明度
     */
    public void clipRoundRect(int offset, boolean isExtendBottom, boolean isDividerVisible) {
        // Only arms state; the clip path is built and consumed in the next draw, so a caller that
        // needs a clip on every frame must call this before each one.
        clipEnabled = true;
        clipOffset = offset;
        clipExtendBottom = isExtendBottom;
        dividerVisible = isDividerVisible;
        invalidateSelf();
    }

    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void draw(@NonNull Canvas canvas) {
        drawBackground(canvas);
    }

    @Override
    public int getAlpha() {
        return layerDrawable.getAlpha();
    }

    /**
     * 获取当前背景类型
     *
     * @return 当前背景类型
     */
    public int getCardType() {
        return cardType;
    }

    @Override
    public int getChangingConfigurations() {
        return layerDrawable.getChangingConfigurations();
    }

    /**
     * 获取分割线右边距
     *
     * @return 右边距
     */
    public int getDividerPaddingEnd() {
        return dividerPaddingEnd;
    }

    /**
     * 获取分割线左边距
     *
     * @return 左边距
     */
    public int getDividerPaddingStart() {
        return dividerPaddingStart;
    }

    /**
     * 获取用户设置的右边的缩进
     *
     * @return 右边缩进
     */
    public int getInsetEndOffsetByUser() {
        return insetEndOffsetByUser;
    }

    /**
     * 获取用户设置的左边的缩进
     *
     * @return 左边缩进
     */
    public int getInsetStartOffsetByUser() {
        return insetStartOffsetByUser;
    }

    @Override
    public int getIntrinsicHeight() {
        return layerDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return layerDrawable.getIntrinsicWidth();
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public int getOpacity() {
        return layerDrawable.getOpacity();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void getOutline(@NonNull Outline outline) {
        // The outline comes from the background shape, so view clipping and shadows follow the
        // current corners and insets rather than the full bounds.
        if (cardBackgroundDrawable != null) {
            cardBackgroundDrawable.getOutline(outline);
        } else {
            super.getOutline(outline);
        }
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        return layerDrawable.getPadding(padding);
    }

    /**
     * 获取松手时卡片过度到指定类型的圆角动画
     *
     * @param cardType 卡片类型
     * @return 动画对象
     */
    public ObjectAnimator getReleaseCornerAnim(int cardType) {
        // ofMultiFloat drives the "cornerRadii" property by calling setCornerRadii with four
        // floats per frame. The start values are a clone because setCornerRadii writes into
        // cornerRadii while the animation runs.
        return ObjectAnimator.ofMultiFloat(this, "cornerRadii", new float[][] {cornerRadii.clone(), getCornerRadiiForType(cardType)});
    }

    /**
     * 获取点按时卡片过度到指定类型的圆角动画
     *
     * @param cardType 卡片类型
     * @return 动画对象
     */
    public ObjectAnimator getSelectCornerAnim(int cardType) {
        // Built exactly like the release animator: from a copy of the current radii to the target
        // type's radii.
        return ObjectAnimator.ofMultiFloat(this, "cornerRadii", new float[][] {cornerRadii.clone(), getCornerRadiiForType(cardType)});
    }

    /**
     * 是否需要缓存到Aware
     *
     * @return true: 需要缓存 false：不需要缓存
     */
    public boolean isNeedPostCacheToAware() {
        // Always false, whatever the card state.
        return false;
    }

    @Override
    public boolean isStateful() {
        return layerDrawable.isStateful();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean hasFocusStateSpecified() {
        return layerDrawable.hasFocusStateSpecified();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void inflate(@NonNull Resources res, @NonNull XmlPullParser parser,
                        @NonNull AttributeSet attrs, @Nullable Resources.Theme theme) throws IOException, XmlPullParserException {
        super.inflate(res, parser, attrs, theme);
        TypedArray typedArray = obtainTypedArray(res, theme, attrs, R.styleable.HnCardDrawable);
        Drawable drawable = typedArray.getDrawable(R.styleable.HnCardDrawable_hnCardBackground);
        typedArray.recycle();
        // If the attribute is missing or not a layer list, this logs and returns with
        // layerDrawable still unset.
        if (!(drawable instanceof LayerDrawable)) {
            HnLogger.error(TAG, "background source type is invalid. background = " + drawable);
            return;
        }
        layerDrawable = (LayerDrawable) drawable;
        dividerDrawable = layerDrawable.findDrawableByLayerId(R.id.card_divider);
        cornerRadius = res.getDimension(R.dimen.magic_corner_radius_listcard);
        dividerPaddingStart = (int) res.getDimension(R.dimen.magic_dimens_max_start);
        dividerPaddingEnd = (int) res.getDimension(R.dimen.magic_dimens_max_end);
        // Card padding is the max start margin minus the list-card start padding, e.g. 24 - 16 =
        // 8; the end side is computed the same way.
        cardPaddingStart = (int) (res.getDimension(R.dimen.magic_dimens_max_start) - res.getDimension(R.dimen.magic_dimens_listcard_padding_start));
        cardPaddingEnd = (int) (res.getDimension(R.dimen.magic_dimens_max_end) - res.getDimension(R.dimen.magic_dimens_listcard_padding_end));
        Drawable currentDrawable = layerDrawable.findDrawableByLayerId(R.id.card_background);
        // If card_background is not a GradientDrawable, this returns before insets are applied,
        // though the layer list and divider are already kept.
        if (!(currentDrawable instanceof GradientDrawable)) {
            HnLogger.error(TAG, "background source type is invalid. currentDrawable = " + currentDrawable);
            return;
        }
        cardBackgroundDrawable = (GradientDrawable) currentDrawable;
        updateLayerInsets();
        loadCornerRadiiFromBackground();
    }

    /**
     * 设置模糊开关控件
     *
     * @param ctl 开关控件
     */
    public void initBlurSwitch(HnBlurSwitch ctl) {
        // Whichever switch is stored receives the clip path or bounds on every draw; null skips
        // the outline updates.
        blurSwitch = ctl;
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        layerDrawable.invalidateDrawable(who);
    }

    @Override
    public void invalidateSelf() {
        // Invalidates through the layer list's callback and this drawable's own host.
        layerDrawable.invalidateSelf();
        super.invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        return layerDrawable.isAutoMirrored();
    }

    @Override
    public void jumpToCurrentState() {
        layerDrawable.jumpToCurrentState();
    }

    @NonNull
    @Override
    public Drawable mutate() {
        layerDrawable.mutate();
        // Child references are fetched again after mutating, so later corner and color changes
        // reach the layers that are actually drawn.
        Drawable currentDrawable = layerDrawable.findDrawableByLayerId(R.id.card_background);
        if (currentDrawable instanceof GradientDrawable) {
            cardBackgroundDrawable = (GradientDrawable) currentDrawable;
        }
        dividerDrawable = layerDrawable.findDrawableByLayerId(R.id.card_divider);
        return this;
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        // Only the layer list receives the new bounds; it places each child using its layer
        // insets.
        layerDrawable.setBounds(bounds);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public boolean onLayoutDirectionChanged(int layoutDirection) {
        return layerDrawable.onLayoutDirectionChanged(layoutDirection);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // LayerDrawable.onStateChange is protected, so it is called by reflection with
        // LayerDrawable as the declaring class. Any result other than Boolean true, null included,
        // is reported as no change.
        Object onStateChange = HwReflectUtil.callMethod(layerDrawable, "onStateChange", new Class[] {int[].class}, new Object[] {state},
                LayerDrawable.class);
        HnLogger.info(TAG, "onStateChange = " + onStateChange);
        return onStateChange instanceof Boolean && (Boolean) onStateChange;
    }

    /**
     * 设置卡背景的起点和终点缩进，负值时保持原值
     *
     * @param paddingStart 左边距
     * @param paddingEnd 右边距
     */
    public void setCardPadding(int paddingStart, int paddingEnd) {
        // A negative value keeps the current padding. Insets are not recomputed here; the new
        // values take effect the next time updateLayerInsets runs from applySafeInsetOffset or
        // setCardBackground.
        cardPaddingStart = paddingStart < 0 ? cardPaddingStart : paddingStart;
        cardPaddingEnd = paddingEnd < 0 ? cardPaddingEnd : paddingEnd;
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        layerDrawable.scheduleDrawable(who, what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        layerDrawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        layerDrawable.setAutoMirrored(mirrored);
    }

    /**
     * 按类型设置背景引擎
     *
     * @param cardType 卡片类型
     * @param paddingStart 分割线左边距
     * @param paddingEnd 分割线右边距
     * @param insetStart 起点边距
     * @param insetEnd 结束边距
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setCardBackground(int cardType, int paddingStart, int paddingEnd, int insetStart, int insetEnd) {
        // Negative divider paddings keep the current values, but user insets are always replaced.
        // Insets and child bounds are updated before the card type, so corners land on the resized
        // background.
        this.dividerPaddingStart = paddingStart < 0 ? this.dividerPaddingStart : paddingStart;
        this.dividerPaddingEnd = paddingEnd < 0 ? this.dividerPaddingEnd : paddingEnd;
        this.insetStartOffsetByUser = insetStart;
        this.insetEndOffsetByUser = insetEnd;
        updateLayerInsets();
        updateChildBounds();
        applyCardType(cardType);
    }

    /**
     * 设置卡片类型
     *
     * @param cardType 卡片类型
     */
    public void setCardType(int cardType) {
        // Changes only corners and the stored type; insets and bounds stay as they are.
        applyCardType(cardType);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        layerDrawable.setColorFilter(colorFilter);
    }

    @SuppressLint("ObjectAnimatorBinding")
    @NonNull
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // cornerRadii keeps one value per corner, while GradientDrawable takes an x,y pair per
        // corner, so each value is doubled to give circular corners. The corner animators also
        // call this setter on every frame.
        cornerRadii[0] = topLeft;
        cornerRadii[1] = topRight;
        cornerRadii[2] = bottomRight;
        cornerRadii[3] = bottomLeft;
        if (cardBackgroundDrawable != null) {
            cardBackgroundDrawable.setCornerRadii(new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft,
                    bottomLeft });
        }
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        layerDrawable.setDither(dither);
    }

    /**
     * 设置分割线颜色
     *
     * @param color 分割线颜色
     */
    public void setDividerColor(int color) {
        // The divider is mutated first so the color change does not reach other drawables sharing
        // its state; dividers that aren't a GradientDrawable are left unchanged.
        if (dividerDrawable != null && (dividerDrawable instanceof GradientDrawable)) {
            GradientDrawable dividerDrawableLocal = (GradientDrawable) dividerDrawable.mutate();
            dividerDrawableLocal.setColor(color);
        }
    }

    @Override
    public void setHotspot(float x, float y) {
        layerDrawable.setHotspot(x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        layerDrawable.setHotspotBounds(left, top, right, bottom);
    }

    /**
     * 设置背景右边缩进
     *
     * @param safeInsetEndOffset 缩进值
     */
    public void setSafeInsetEndOffset(int safeInsetEndOffset) {
        // Only stores the value; layer insets change on the next updateLayerInsets run.
        this.safeInsetEndOffset = safeInsetEndOffset;
    }

    /**
     * 设置背景左边缩进
     *
     * @param safeInsetStartOffset 缩进值
     */
    public void setSafeInsetStartOffset(int safeInsetStartOffset) {
        // Only stores the value; unlike applySafeInsetOffset, it neither updates insets nor
        // redraws.
        this.safeInsetStartOffset = safeInsetStartOffset;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void setTintBlendMode(@Nullable BlendMode blendMode) {
        layerDrawable.setTintBlendMode(blendMode);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintList(@Nullable ColorStateList tint) {
        layerDrawable.setTintList(tint);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintMode(@Nullable PorterDuff.Mode tintMode) {
        layerDrawable.setTintMode(tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Visibility is forwarded, and the layer list's result is returned as the change flag.
        return layerDrawable.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        layerDrawable.unscheduleDrawable(who, what);
    }
}
