/*
 * A multi-select list preference that exposes card layout settings through a CardEffectPolicy. The
 * constructors funnel into one that passes a themed context to super, then reads the card type and
 * divider offsets from the HwCardPreference attributes and builds the policy. Card getters
 * delegate to the policy. Setters change it and then call notifyChanged. A card type of -1 makes
 * the policy compute a type from this item's place among visible siblings inside a card category.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.MultiSelectListPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

public class HnCardMultiSelectListPreference extends MultiSelectListPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnMultiSelectListPreference";

    @NonNull
    private CardEffectPolicy policy;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public HnCardMultiSelectListPreference(Context context) {
        // A null attribute set makes the chain use the hnCardMultiSelectListPreferenceStyle
        // default attribute.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardMultiSelectListPreferenceStyle);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 属性样式
     */
    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The wrapped context goes to super, while the card attributes are read from the context
        // the caller passed.
        super(themedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // A missing card type reads as -1, telling the policy to infer the type; missing offsets
        // read as -1.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        a.recycle();
        // Until this runs the policy field is null; it is set only after super and the attribute
        // read complete.
        policy = new CardEffectPolicy(this, cardType, dividerPaddingStart, dividerPaddingEnd);
    }

    private static Context themedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardMultiSelectListPreference);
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
        // Called after every setter call, whether or not the policy's value changed.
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
