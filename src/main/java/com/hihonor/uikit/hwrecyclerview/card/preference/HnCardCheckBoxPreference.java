/*
 * A check box preference that carries card layout settings. Its constructors read the card type
 * and divider offsets from the HwCardPreference XML attributes and hand them to a
 * CardEffectPolicy, which answers the three card getters. The setters forward to that policy and
 * then call notifyChanged. A card type left at -1 is inferred by the policy from this preference's
 * place among the visible children of a card category.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

public class HnCardCheckBoxPreference extends CheckBoxPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardCheckBoxPreference";

    @NonNull
    private CardEffectPolicy policy;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public HnCardCheckBoxPreference(Context context) {
        // A null attribute set leads through the next constructor to the
        // hnCardCheckBoxPreferenceStyle default.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public HnCardCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardCheckBoxPreferenceStyle);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 属性样式
     */
    public HnCardCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 属性样式
     * @param defStyleRes 默认属性样式
     */
    public HnCardCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Super receives a context wrapped with this class's theme, while the card attributes
        // below are read from the unwrapped context passed in.
        super(themedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // An absent attribute gives a card type of -1 (infer later), and absent offsets give -1 as
        // well.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Recycled before the policy is built, since all three values are already copied into
        // locals.
        a.recycle();
        policy = new CardEffectPolicy(this, cardType, dividerPaddingStart, dividerPaddingEnd);
    }

    private static Context themedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardCheckBoxPreference);
    }

    @Override
    public final int getCardType() {
        return policy.getCardType();
    }

    @Override
    public final int getDividerPaddingEnd() {
        return policy.getDividerPaddingEnd();
    }

    @Override
    public final int getDividerPaddingStart() {
        return policy.getDividerPaddingStart();
    }

    public void setCardType(int cardType) {
        policy.setCardType(cardType);
        // Runs even when the policy ignored an equal value, so every setter call sends a change
        // notification.
        notifyChanged();
    }

    public void setDividerPaddingEnd(int dividerPaddingEnd) {
        policy.setDividerPaddingEnd(dividerPaddingEnd);
        notifyChanged();
    }

    public void setDividerPaddingStart(int dividerPaddingStart) {
        policy.setDividerPaddingStart(dividerPaddingStart);
        notifyChanged();
    }
}
