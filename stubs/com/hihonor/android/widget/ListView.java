// Stand-in for Honor's UI widget com.hihonor.android.widget.ListView: a list in the system's
// style. Here it is the platform's ListView with no styling of its own; deleting items with an
// animation removes them at once, without the animation.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

public class ListView extends android.widget.ListView {
    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Told of the items that a delete removes, and of its end. */
    public interface DeleteAnimatorCallback {
        void remove(Object key);

        void notifyDataSetChanged();

        int getItemPosition(Object key);

        void notifyResult(boolean success);
    }

    /** Removes the items through the callback, then tells it that the delete is done. */
    public void deleteItemsWithAnimator(List<?> items, DeleteAnimatorCallback callback) {
        for (Object item : items) {
            callback.remove(item);
        }
        callback.notifyDataSetChanged();
        callback.notifyResult(true);
    }
}
