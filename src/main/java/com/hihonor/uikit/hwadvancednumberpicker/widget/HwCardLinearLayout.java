/*
 * Draws a selection card behind the picker's children and sets horizontal padding according to the
 * scene. Construction reads the card drawable and item count from attributes, derives the column
 * count from device type, orientation, multi-window state or an odd item count, and then applies
 * the scene's card and padding. The default custom scene keeps the attribute card and leaves
 * padding alone. setSceneType, setHorizonPadding and configuration changes rerun these steps, and
 * onDraw sizes the card from the column count.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwadvancednumberpicker.R;
import com.hihonor.uikit.hwadvancednumberpicker.utils.HwDisplayModeUtils;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * The type Hw card linear layout,manager card layout will display
 *
 */
public class HwCardLinearLayout extends LinearLayout {
    /** Custom scene. */
    public static final int CUSTOM_SCENE = 0;
    /** Big scene. */
    public static final int APP_SCENE_BIG = 1;
    /** Small scene. */
    public static final int APP_SCENE_SMALL = 2;
    /** Dialog scene. */
    public static final int DIALOG_SCENE = 3;
    private static final String TAG = "HwCardLinearLayout";
    private static final int MAX_COLUMN_COUNT = 4;
    /**
     * Sentinel set for the custom scene so that updatePadding leaves the view's padding untouched;
     * it is compared by exact float equality.
     */
    private static final float NO_PADDING = -1f;
    private static final int SCENE_BIG_VALUE = 1;
    private static final int SCENE_SMALL_VALUE = 2;
    private static final float HALF_DIVISOR = 2f;
    private static final int SCENE_CUSTOM_VALUE = 0;
    private static final int SCENE_DIALOG_VALUE = 2;
    private Context context;
    /**
     * Overwritten during construction by updateDeviceState and only ever set to 5, 7 or itemCount
     * + 2, so it never drops below 5, which keeps the divisor in drawSelectionCard non-zero.
     */
    private int columnCount = 7; // 列数
    private int sceneType = CUSTOM_SCENE; // 场景
    private float paddingHorizon;
    private Drawable selectionCard;
    private HwColumnSystem columnSystem;
    /**
     * Field initializers run after the super constructor and before initView, so this value is
     * ready when the first updatePadding runs.
     */
    private final float dialogPaddingHorizon =
            getResources().getDimension(R.dimen.hwcardlinearlayout_dialog_padding_horizon);
    /**
     * Nothing ever clears this flag, so after setHorizonPadding later scene and configuration
     * changes no longer alter the padding.
     */
    private boolean hasCustomPadding = false; // 是否有自定义的padding
    private boolean isTablet;
    private boolean isSpecialDevice;
    /**
     * Read from the hnItemCount attribute; it is 0 when the attribute is absent, and 0 never
     * counts as special.
     */
    private int itemCount = 0;

    /**
     * The type Hw card linear layout construct
     *
     * @param context the context
     */
    public HwCardLinearLayout(Context context) {
        this(context, null);
    }

    /**
     * The type Hw card linear layout construct
     *
     * @param context the context
     * @param attrs the attrs
     */
    public HwCardLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwAdvancedNumberPickerStyle);
    }

    /**
     * The type Hw card linear layout construct
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle defStyle
     */
    public HwCardLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(wrapWithStyle(context, defStyle), attrs, defStyle);
        // Keeps the themed wrapper context so that attributes and resources read later use the
        // picker style.
        this.context = super.getContext();
        initView(attrs);
    }

    /**
     * Ensure a unified style for all widgets
     *
     * @param context the context
     * @param defStyle the def style
     * @return the context
     */
    private static Context wrapWithStyle(Context context, int defStyle) {
        return HwWidgetCompat.wrapContext(context, defStyle, R.style.Theme_Magic_HwAdvancedNumberPicker);
    }

    /**
     * The column system must exist before updatePadding, which queries it for the app scenes.
     */
    private void initColumnSystem() {
        columnSystem = new HwColumnSystem(context);
        updateSelectionCard();
        updatePadding();
    }

    private void drawSelectionCard(Canvas canvas) {
        // The card is centred vertically with height getHeight() * sin(π / (2 * (columnCount -
        // 1))), because cos(π/2 ∓ a) equals ±sin a. Example with height 700: 7 columns give a =
        // π/12 and sin a ≈ 0.259, so top = (int) 259.4 = 259 and bottom = (int) 440.6 = 440. With
        // 5 columns, a = π/8 and the card spans 216 to 483.
        int mHeight = getHeight() / 2;
        int top, bottom;
        double animThreshold = Math.PI / ((float) (columnCount - 1) * HALF_DIVISOR);
        top = (int) (mHeight - (mHeight * Math.cos((float) (Math.PI / 2 - animThreshold))));
        bottom = (int) (mHeight - (mHeight * Math.cos((float) (Math.PI / 2 + animThreshold))));
        selectionCard.setBounds(0, top, getWidth(), bottom);
        selectionCard.draw(canvas);
    }

    private void initView(AttributeSet attrs) {
        // ViewGroups skip onDraw by default, so without this call the card would never be drawn.
        setWillNotDraw(false);
        // Attributes are read first because updateDeviceState needs itemCount, and
        // updateSelectionCard keeps the attribute card in the custom scene.
        readAttributes(attrs);
        updateDeviceState();
        initColumnSystem();
    }

    /**
     * Called on configuration changes with a landscape flag that the caller already clears for
     * tablets; unlike updateDeviceState, it does not check the special device type.
     */
    private void updateColumnCount(boolean isLandscape){
        boolean isInMultiWindow = HwDisplayModeUtils.isAppInMultiWindow(getContext());
        // An odd item count of at least 3 overrides every other rule: for example, 3 items give 5
        // columns and 9 items give 11.
        if (isSpecialItemCount()) {
            columnCount = itemCount + 2;
        } else if (isLandscape || isInMultiWindow) {
            columnCount = 5;
        } else {
            columnCount = 7;
        }
        // 需要重新measure和layout
        requestLayout();
    }

    private void updateDeviceState() {
        // Both flags come from the magic_device_type integer resource; isTablet is kept for use on
        // later configuration changes.
        isTablet = getResources().getInteger(R.integer.magic_device_type) == 2;
        isSpecialDevice = getResources().getInteger(R.integer.magic_device_type) == 8;
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isInMultiWindow = HwDisplayModeUtils.isAppInMultiWindow(context);
        if (isSpecialItemCount()) {
            columnCount = itemCount + 2;
        } else if ((!isTablet && isLandscape) || isInMultiWindow || isSpecialDevice) {
            columnCount = 5;
        } else {
            columnCount = 7;
        }
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.HwCardLinearLayout);
        selectionCard = styledAttrs.getDrawable(R.styleable.HwCardLinearLayout_hwNumberPickerSelectionCard);
        itemCount = styledAttrs.getInteger(R.styleable.HwCardLinearLayout_hnItemCount, 0);
        styledAttrs.recycle();
    }

    private boolean isSpecialItemCount() {
        // Example: 3, 5 and 7 are special; 0, 1 and 4 are not.
        return (itemCount >= 3 && itemCount % 2 != 0);
    }

    /**
     * Returns the class name of this widget.
     *
     * @return String
     */
    public String getHonorWidgetName() {
        return HwCardLinearLayout.class.getName();
    }

    /**
     * 根据场景选择Card图
     */
    private void updateSelectionCard() {
        // Both app scenes share one card and the dialog scene has its own. Any other value,
        // CUSTOM_SCENE included, keeps whatever card is already set, whether from attributes or
        // from setSelectionCard.
        switch (sceneType) {
            case APP_SCENE_BIG:
            case APP_SCENE_SMALL:
                selectionCard = context
                        .getResources()
                        .getDrawable(R.drawable.hwcardlinearlayout_card);
                break;
            case DIALOG_SCENE:
                selectionCard = context
                        .getResources()
                        .getDrawable(R.drawable.hwcardlinearlayout_card_dialog);
                break;
            default:
                if (selectionCard == null) {
                    HnLogger.info(TAG, "Use custom scene, and selection card is not set!");
                }
                break;
        }
    }

    /**
     * 根据场景选择padding
     */
    private void updatePadding() {
        // Padding set through setHorizonPadding takes precedence over every scene.
        if (hasCustomPadding) { // 如果自定义了padding，则使用自定义的
            return;
        }

        switch (sceneType) {
            case APP_SCENE_BIG:
                columnSystem.setColumnType(0);
                // For the big scene, any total other than four columns gives an inset of one
                // column plus one gutter; with exactly four columns the column system's margin is
                // used.
                if (columnSystem.getTotalColumnCount() != MAX_COLUMN_COUNT) {
                    paddingHorizon = columnSystem.getSingleColumnWidth() + columnSystem.getGutter();
                } else {
                    paddingHorizon = columnSystem.getMargin();
                }
                break;
            case APP_SCENE_SMALL:
                columnSystem.setColumnType(0);
                if (columnSystem.getTotalColumnCount() != MAX_COLUMN_COUNT) {
                    // The small scene insets by the width of two columns, with the same fallback
                    // to the margin when there are four columns.
                    paddingHorizon = columnSystem.getColumnWidth(2);
                } else {
                    paddingHorizon = columnSystem.getMargin();
                }
                break;
            case DIALOG_SCENE:
                // Dialogs use a fixed dimension instead of the column system.
                paddingHorizon = dialogPaddingHorizon;
                break;
            default:
                // Any unrecognised scene value lands here along with CUSTOM_SCENE.
                paddingHorizon = NO_PADDING;
                break;
        }

        if (paddingHorizon == NO_PADDING) { // 如果是CUSTOM_SCENE，则不设置padding
            return;
        }
        // Only left and right padding change; top and bottom padding are kept.
        setPadding((int) paddingHorizon, getPaddingTop(), (int) paddingHorizon, getPaddingBottom());
        requestLayout(); // 需要重新measure和layout
    }

    /**
     * Get the value of sceneType.
     *
     * @return the value of sceneType.
     */
    public int getSceneType() { return sceneType; }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets ignore orientation here, and the selection card is not chosen again on a
        // configuration change.
        updateColumnCount(!isTablet && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        updatePadding();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Children are drawn after onDraw, so the card sits beneath them.
        if (selectionCard != null) {
            drawSelectionCard(canvas);
        } else {
            HnLogger.warning(TAG, "Card drawable is null!");
        }
    }

    /**
     * 左右间距
     *
     * @param padding 内边界大小
     */
    public void setHorizonPadding(int padding) {
        // Marks padding as custom so that later updatePadding calls return early.
        hasCustomPadding = true;
        paddingHorizon = padding;
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        requestLayout(); // 需要重新measure和layout
    }

    /**
     * 设置场景
     *
     * @param sceneType 场景类型
     */
    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
        updateSelectionCard();
        updatePadding();
        HnLogger.info(TAG, "mSceneType: " + this.sceneType
                + " - mPaddingHorizon: " + paddingHorizon + " - mSelectionCard: " + selectionCard);
    }

    /**
     * 设置卡片背景图片
     *
     * @param selectionCard 卡片背景图片
     */
    public void setSelectionCard(@NonNull Drawable selectionCard) {
        // mutate() gives this layout its own drawable state, so later changes to it do not affect
        // other drawables sharing that state. postInvalidate may be called from a non-UI thread.
        // The card stays in place until setSceneType picks an app or dialog scene.
        this.selectionCard = selectionCard.mutate();
        postInvalidate();
    }
}
