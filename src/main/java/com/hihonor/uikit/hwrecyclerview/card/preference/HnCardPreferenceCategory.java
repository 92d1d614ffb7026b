/*
 * A preference category that is itself a card item and also tracks which of its children are first
 * and last visible. Its card type defaults to 1 rather than -1, so it is not inferred unless later
 * set to -1. Children whose own type is -1 read this category's type when their policy infers
 * their position. Each hierarchy change schedules mSyncRunnable on a Handler, and
 * updateVisiblePreferences refreshes the edge fields through the policy's visibility scans,
 * keeping the previous pair in the old fields.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

public class HnCardPreferenceCategory extends PreferenceCategory implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardPreferenceCategory";

    @NonNull
    private CardEffectPolicy policy;

    /**
     * The old pair holds the edges from before the latest updateVisiblePreferences call; every
     * field here starts null.
     */
    public Preference mOldFirstVisiblePreference;
    public Preference mOldLastVisiblePreference;
    public Preference mFirstVisiblePreference;
    public Preference mLastVisiblePreference;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the category.
     */
    public Handler mHandler = new Handler();

    public Runnable mSyncRunnable = new SyncRunnable(this);

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public HnCardPreferenceCategory(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     */
    public HnCardPreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardPreferenceCategoryStyle);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 属性样式
     */
    public HnCardPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public HnCardPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(themedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // The default card type here is 1, which the policy returns as is and which children under
        // this category use as their category type.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, 1);
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        a.recycle();
        policy = new CardEffectPolicy(this, cardType, dividerPaddingStart, dividerPaddingEnd);
    }

    private static Context themedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardPreferenceCategory);
    }

    final void updateVisiblePreferences() {
        // The current pair is copied to the old fields before the rescan; doing it after would
        // lose the previous edges.
        mOldFirstVisiblePreference = mFirstVisiblePreference;
        mOldLastVisiblePreference = mLastVisiblePreference;
        // Null when no child is visible, so both new fields can become null for an empty or fully
        // hidden category.
        mFirstVisiblePreference = policy.findFirstVisiblePreference(this);
        mLastVisiblePreference = policy.findLastVisiblePreference(this);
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

    @Override
    protected void notifyHierarchyChanged() {
        // Removing a pending run first means several hierarchy changes before the handler runs
        // produce one sync, not one per change.
        mHandler.removeCallbacks(mSyncRunnable);
        mHandler.post(mSyncRunnable);
        super.notifyHierarchyChanged();
    }

    public void setCardType(int cardType) {
        policy.setCardType(cardType);
        // Notifies even if the value is unchanged; a type of -1 switches this category to
        // inference from its own parent.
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
