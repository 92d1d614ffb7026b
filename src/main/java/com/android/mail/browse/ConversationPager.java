package com.android.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Conversation;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

/**
 * View pager for conversations that guards touch handling and positions
 * itself on the initial conversation when the adapter is set.
 */
public class ConversationPager extends HwViewPager {

    public ConversationPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps one page on each side of the current one alive.
        setOffscreenPageLimit(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If there's no child view, do not send the touch event.
        if (getChildCount() == 0) {
            // Returning false reports the gesture as unhandled while the pager has no pages to
            // show.
            LogUtils.w("ConversationPager", "dispatchTouchEvent: child count is 0, return false");
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Swallow IllegalArgumentException thrown by the superclass.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            LogUtils.e("ConversationPager", "onInterceptTouchEvent IllegalArgumentException."
                    + ex.toString());
            // The event counts as not intercepted, so it keeps going to the child views.
            return false;
        }
    }

    @Override
    public void setAdapter(HwPagerAdapter adapter) {
        // Stays -1 for a null or other adapter type, which also skips the current-item check
        // below.
        int pos = -1;
        if (adapter instanceof ConversationPagerAdapter) {
            ConversationPagerAdapter convAdapter = (ConversationPagerAdapter) adapter;
            Conversation conversation = convAdapter.getInitialConversation();
            // get the position of the initial conversation
            pos = convAdapter.getConversationPosition(conversation);
            if (pos >= 0) {
                // set the default position
                setDefaultPosForEmail(pos);
            } else if (conversation != null
                    && !convAdapter.shouldStayAttached(convAdapter.getCursor())) {
                // -2: the conversation was not found in the cursor
                if (pos == -2) {
                    // Only -2 switches the adapter to detached mode; any other negative position
                    // leaves it attached.
                    LogUtils.w("ConversationPager", "setAdapter init conversation "
                            + "can't find in cursor, enter detached mode");
                    convAdapter.setDetached(true);
                }
            }
        }
        super.setAdapter(adapter);
        LogUtils.i("ConversationPager", "setAdapter childCount %d, pos %d", getChildCount(), pos);
        // make sure the current item is the initial position
        if (getCurrentItem() != pos && adapter != null && pos >= 0) {
            // After the adapter is attached, the pager may not sit on pos, so it is moved there
            // explicitly. This is never done for a negative pos.
            LogUtils.d("ConversationPager", "setAdapter-> viewpager's current item pos is "
                    + getCurrentItem() + ",but expeted pos is " + pos);
            setCurrentItem(pos);
        }
    }

}
