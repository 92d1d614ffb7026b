/*
 * A plain preference given card layout settings through a CardEffectPolicy. Its constructors theme
 * the context for super, read the card type and two divider offsets from the HwCardPreference
 * attributes, and build the policy from them. Getters answer from the policy; setters change it
 * and then call notifyChanged. If the card type stays -1, the policy infers it from this
 * preference's position among the visible children of a card category.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

public class HnCardPreference extends Preference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardPreference";

    @NonNull
    private CardEffectPolicy policy;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public HnCardPreference(Context context) {
        // Null attributes send the chain to the hnCardPreferenceStyle default.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public HnCardPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardPreferenceStyle);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 属性样式
     */
    public HnCardPreference(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public HnCardPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Super is built on the themed context; the card attributes are then read from the
        // unwrapped one.
        super(themedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // Defaults of -1: for the card type this means infer, and for the offsets it is passed
        // through unchanged.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        a.recycle();
        // Created only after the attribute values are copied out and the TypedArray is recycled.
        policy = new CardEffectPolicy(this, cardType, dividerPaddingStart, dividerPaddingEnd);
    }

    private static Context themedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardPreference);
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
        // Triggers a change notification on every call, including repeats of the current value.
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
