/*
 * Shows a wrap-content popup list of string-resource items next to an anchor view and reports the
 * chosen id through a callback. The constructor inflates the content and sets up the list, fixing
 * its width either to fixedWidth or to the widest measured title. The show methods then turn a
 * touch point into drop-down offsets relative to the anchor. A click dismisses the popup before
 * the callback runs.
 */
package com.hihonor.mail.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.android.mail.utils.Utils;
import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.android.widget.ListView;
import com.hihonor.email.R;
import com.hihonor.mail.utils.CommonHelper;

import java.util.Iterator;
import java.util.List;

public class HnPopupMenu extends HwPopupWindow implements AdapterView.OnItemClickListener {
    private List<Integer> items;
    private View anchorView;
    /**
     * Package-visible so the row adapter can inflate views and resolve strings with it.
     */
    Context context;
    private HnPopupMenu$Callback callback;
    /**
     * Starts at listWidth and is widened by adjustListWidth. computeXOffset uses it to place the
     * popup to the left of the anchor.
     */
    private int contentWidth;
    private int listWidth;
    private ListView listView;
    /**
     * Holds Utils.getNavigationBarHeight. It is subtracted from the screen height when deciding
     * whether the list fits below the touch point.
     */
    private int screenWidth;
    /**
     * Zero or less means titles are measured, while a positive value sets the list width in pixels
     * directly.
     */
    private int fixedWidth;

    public HnPopupMenu(Context context, View anchorView, HnPopupMenu$Callback callback, List<Integer> items) {
        this(context, anchorView, callback, items, 0);
    }

    public HnPopupMenu(Context context, View anchorView, HnPopupMenu$Callback callback, List<Integer> items, int fixedWidth) {
        this.context = context;
        this.anchorView = anchorView;
        this.callback = callback;
        this.items = items;
        this.screenWidth = Utils.getNavigationBarHeight(context);
        this.listWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_pop_list_width);
        this.contentWidth = this.listWidth;
        this.fixedWidth = fixedWidth;
        this.setWidth(-2);
        this.setHeight(-2);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.spinner_anim_style);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.conversation_popwindow, null);
        this.setContentView(view);
        this.setupListView(view);
    }

    /**
     * With a positive rawX, the popup's left edge lands on that x, measured from the anchor's left
     * on screen; an anchor at x=600 and rawX=650 give 50. Otherwise the popup sits its own width
     * plus a gap to the anchor's left, or just a gap to the right in RTL.
     */
    private int computeXOffset(float rawX, int[] location) {
        int xOffset = 0;
        if (rawX > 0.0F) {
            xOffset = (int) (rawX - (float) location[0]);
        } else {
            boolean isRtl = CommonHelper.isDeviceUsingRtlLanguage(this.context);
            int gap = this.context.getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_horizontal_large_2);
            xOffset = -this.contentWidth - gap;
            if (isRtl) {
                xOffset = gap;
            }

            // A fixed width takes the place of contentWidth, which adjustListWidth never updates
            // in that case.
            if (this.fixedWidth > 0) {
                xOffset = -this.fixedWidth - gap;
                if (isRtl) {
                    xOffset = gap;
                }
            }
        }
        return xOffset;
    }

    private void setupListView(View root) {
        this.listView = root.findViewById(R.id.title_list);
        if (this.fixedWidth > 0) {
            this.listView.getLayoutParams().width = this.fixedWidth;
        } else {
            this.adjustListWidth();
        }

        this.listView.setAdapter(new HnPopupMenu$PopupAdapter(this, this.items));
        this.listView.setOnItemClickListener(this);
    }

    /**
     * Widens contentWidth to the widest title plus padding on both sides, never below listWidth
     * and never past the screen width minus a gap on each side. With listWidth 400 and padding 24,
     * a title measuring 500 gives 548, while one measuring 300 leaves 400.
     */
    private void adjustListWidth() {
        int textSize = this.context.getResources().getDimensionPixelSize(R.dimen.chat_pop_item_text_size);
        int padding = this.context.getResources().getDimensionPixelSize(R.dimen.chat_pop_item_padding);
        int gap = this.context.getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_horizontal_large_2);
        int maxWidth = Utils.getScreenWidth(this.context) - gap - gap;
        Iterator item = this.items.iterator();

        while (item.hasNext()) {
            Integer item1 = (Integer) item.next();
            String title = this.context.getString(item1);
            TextPaint paint = new TextPaint();
            paint.setTextSize((float) textSize);
            int width = (int) (paint.measureText(title) + (float) padding + (float) padding);
            if (width > this.contentWidth) {
                this.contentWidth = width;
            }
        }

        if (this.contentWidth > maxWidth) {
            this.contentWidth = maxWidth;
        }

        this.listView.getLayoutParams().width = this.contentWidth;
    }

    public View getAnchor() {
        return this.anchorView;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Relies on the anchor's measured height, so the anchor must already have been laid out.
     */
    public void showAtPoint(float x, float y) {
        int height = this.anchorView.getMeasuredHeight();
        this.showAtPointWithHeight(x, y, height);
    }

    public void showAtPointWithHeight(float x, float y, int height) {
        this.showAtPointWithOffset(x, y, height, 0);
    }

    public void showAtPointWithOffset(float x, float y, int height, int xOffset) {
        Rect rect = new Rect();
        if (this.context instanceof Activity) {
            Activity path = (Activity) this.context;
            path.getWindowManager().getDefaultDisplay().getRectSize(rect);
        }

        // When context isn't an Activity, the rect stays empty and screenHeight is 0.
        int screenHeight = rect.bottom;
        int[] location = new int[]{0, 0};
        this.anchorView.getLocationOnScreen(location);
        int itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.chat_pop_item_text_size);
        int padding = this.context.getResources().getDimensionPixelSize(R.dimen.chat_pop_padding);
        // Estimates the list height as text size plus top and bottom padding, per row. Three items
        // with size 16 and padding 12 give 120.
        int listHeight = (padding + padding + itemHeight) * this.items.size();
        // showAsDropDown places the popup below the anchor's bottom, so subtracting the anchor's
        // screen top and height moves the popup's top to y.
        int yOffset = (int) y - location[1] - height;
        // If the list would run past the screen height minus screenWidth, it opens upward by its
        // own estimated height instead.
        if (y + (float) listHeight > (float) (screenHeight - this.screenWidth)) {
            yOffset -= listHeight;
        }

        int xOrigin = this.computeXOffset(x, location);
        View anchor = this.anchorView;
        // A non-zero xOffset shifts the popup horizontally from xOrigin.
        if (xOffset != 0) {
            this.showAsDropDown(anchor, xOrigin + xOffset, yOffset);
        } else {
            this.showAsDropDown(anchor, xOrigin, yOffset);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissal comes first, so the popup is already closing when the callback runs.
        this.dismiss();
        if (this.callback != null) {
            // The position maps to the string resource id stored in items, and that id is what the
            // callback receives.
            Integer selectedPos = (Integer) this.items.get(position);
            int action = selectedPos;
            this.callback.onMenuItemSelected(action);
        }

    }
}
