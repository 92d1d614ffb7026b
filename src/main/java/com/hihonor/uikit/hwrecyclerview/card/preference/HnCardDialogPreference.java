/*
 * A dialog preference extended with card layout settings that live in a CardEffectPolicy.
 * Construction wraps the context with this class's theme, reads the card type and the two divider
 * offsets from the HwCardPreference styleable, and builds the policy. The card getters read from
 * the policy, and each setter updates it and then calls notifyChanged. A card type left at -1 is
 * resolved by the policy from this preference's place among a card category's visible children.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.DialogPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

public class HnCardDialogPreference extends DialogPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardDialogPreference";

    @NonNull
    private CardEffectPolicy policy;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public HnCardDialogPreference(Context context) {
        // Passing no attributes makes the chain fall back to the hnCardDialogPreferenceStyle
        // attribute.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public HnCardDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardDialogPreferenceStyle);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 属性样式
     */
    public HnCardDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public HnCardDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Super gets the themed context, but obtainStyledAttributes below uses the original one.
        super(themedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // A missing card type yields -1, which the policy treats as unset and infers on each read;
        // missing offsets also yield -1.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        a.recycle();
        // The policy field stays null until this line runs, after super has returned.
        policy = new CardEffectPolicy(this, cardType, dividerPaddingStart, dividerPaddingEnd);
    }

    private static Context themedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardDialogPreference);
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
        // Notifies after every call, including when the stored value was already the same.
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
