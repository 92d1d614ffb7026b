// Stand-in for Honor's UI kit HwSubTab: one tab of an HwSubTabWidget, with its text, listener and tag.
package com.hihonor.uikit.hwsubtab.widget;

public class HwSubTab {
    /** Position of a tab not added to a widget. */
    public static final int INVALID_POSITION = -1;

    private final HwSubTabWidget mWidget;

    private final CharSequence mText;

    private HwSubTabListener mListener;

    private final Object mTag;

    private int mSubTabId;

    private int mPosition = INVALID_POSITION;

    HwSubTab(HwSubTabWidget widget, CharSequence text, HwSubTabListener listener, Object tag) {
        mWidget = widget;
        mText = text;
        mListener = listener;
        mTag = tag;
    }

    public CharSequence getText() {
        return mText;
    }

    public void setSubTabId(int subTabId) {
        mSubTabId = subTabId;
    }

    public int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    HwSubTabListener getSubTabListener() {
        return mListener;
    }

    void setSubTabListener(HwSubTabListener listener) {
        mListener = listener;
    }
}
