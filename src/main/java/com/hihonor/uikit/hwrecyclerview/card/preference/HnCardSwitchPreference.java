/*
 * A switch preference carrying card layout settings in a CardEffectPolicy. The four-argument
 * constructor, reached from all the others, themes the context for super, reads the card type and
 * divider offsets from the HwCardPreference attributes, and creates the policy. The card getters
 * read from the policy, while the setters write to it and then call notifyChanged. A card type of
 * -1 is resolved by the policy from the visible siblings in a parent card category.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.SwitchPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

public class HnCardSwitchPreference extends SwitchPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardSwitchPreference";

    @NonNull
    private CardEffectPolicy policy;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public HnCardSwitchPreference(Context context) {
        // A null attribute set leads to the hnCardSwitchPreferenceStyle default attribute.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public HnCardSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardSwitchPreferenceStyle);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 属性样式
     */
    public HnCardSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public HnCardSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Super gets the themed context; obtainStyledAttributes below uses the original caller
        // context.
        super(themedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // -1 defaults: an unset card type is inferred by the policy, and unset offsets are
        // returned as -1.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        a.recycle();
        // The policy is assigned last, so it is null until super and the attribute read have
        // finished.
        policy = new CardEffectPolicy(this, cardType, dividerPaddingStart, dividerPaddingEnd);
    }

    private static Context themedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardSwitchPreference);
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
        // Notifies every time, including when the policy kept the same value.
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
