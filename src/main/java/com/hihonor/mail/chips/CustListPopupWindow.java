/*
 * A popup window whose content is a single list of strings, one text row per item, closed by
 * touches outside it. The constructor builds the list with a themed divider and horizontal padding
 * and binds it to a ContentViewAdapter that reads the window's item list. setItems and
 * setFirstItemHighlight pass changes on to that adapter, and setOnItemClickListener attaches
 * straight to the list. The single-argument constructor starts with an empty list so items can be
 * supplied later through setItems.
 */
package com.hihonor.mail.chips;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.android.widget.ListView;
import com.hihonor.email.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List PopupWindow
 *
 */
public class CustListPopupWindow extends HwPopupWindow {
    protected Context context;

    protected ListView listView;

    protected List<String> items;

    protected ContentViewAdapter adapter;

    public CustListPopupWindow(Context context) {
        this(context, new ArrayList<>());
    }

    public CustListPopupWindow(Context context, List<String> items) {
        super(context, null);
        this.context = context;
        this.items = items;
        // initView runs inside the constructor, so listView and adapter exist before any setter or
        // subclass constructor uses them.
        initView();
        setOutsideTouchable(true);
    }

    private void initView() {
        listView = new ListView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(params);

        applyDivider();
        applyPadding();

        adapter = new ContentViewAdapter(items, context);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    private void applyDivider() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's dividerVertical attribute to its resource id, with the final true
        // following references. That drawable becomes the row divider, and its height comes from a
        // dimension resource.
        this.context.getTheme().resolveAttribute(android.R.attr.dividerVertical, typedValue, true);
        Drawable drawable = context.getResources().getDrawable(typedValue.resourceId);
        listView.setDivider(drawable);
        int height = context.getResources().getDimensionPixelOffset(R.dimen.divider_height);
        listView.setDividerHeight(height);
    }

    private void applyPadding() {
        int paddingStart = context.getResources().getDimensionPixelOffset(
                R.dimen.chips_popup_window_padding);
        int paddingEnd = context.getResources().getDimensionPixelOffset(
                R.dimen.chips_popup_window_padding);
        // Start and end use the same padding dimension, and the relative form swaps them in
        // right-to-left layouts; top and bottom stay as they were.
        listView.setPaddingRelative(paddingStart, listView.getPaddingTop(),
                paddingEnd, listView.getPaddingBottom());
    }

    public void setFirstItemHighlight(boolean highlight) {
        if (adapter != null) {
            adapter.setFirstItemHighlight(highlight);
        }
    }

    public void setItems(List<String> items) {
        this.items = items;
        if (adapter != null) {
            // The window and the adapter then point at the same list object.
            adapter.setItems(items);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Class for Adapter
     */
    static class ContentViewAdapter extends BaseAdapter {
        /**
         * Defaults to true, which shows every row in its original colour; false dims every row
         * except the first.
         */
        private boolean firstItemHighlight = true;

        private List<String> items;

        private LayoutInflater inflater;

        private Context context;

        ContentViewAdapter(List<String> items, Context context) {
            this.items = items;
            // At construction a null list becomes an empty one, so getCount returns 0.
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setFirstItemHighlight(boolean firstItemHighlight) {
            this.firstItemHighlight = firstItemHighlight;
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                // A new row is inflated without a parent, and its original text colours are saved
                // in the holder so a recycled row can be set back to them.
                viewHolder.textView = (HwTextView) inflater.inflate(R.layout.simple_list_item,
                        null);
                viewHolder.defaultColors = viewHolder.textView.getTextColors();
                convertView = viewHolder.textView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The colour is set for each position shown, so a recycled view does not keep an old one.
            if (position != 0 && !firstItemHighlight) {
                // With highlighting off, row 0 keeps its default colours and rows 1, 2 and on use
                // the secondary text colour; with it on, all rows use the defaults.
                viewHolder.textView.setTextColor(context.getColor(R.color.secondary_text_color));
            } else {
                viewHolder.textView.setTextColor(viewHolder.defaultColors);
            }
            viewHolder.textView.setText(items.get(position));

            return convertView;
        }

        static class ViewHolder {
            HwTextView textView;

            /**
             * The row's own colour state list from inflation, restored for rows that are not
             * dimmed.
             */
            ColorStateList defaultColors;
        }
    }
}
