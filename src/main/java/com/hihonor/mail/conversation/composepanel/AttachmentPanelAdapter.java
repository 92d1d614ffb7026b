/*
 * Splits a list of attachment types into pages of grids for a pager. The constructor cuts the list
 * into chunks of columns times rows and inflates each chunk once into a grid page. After that the
 * pager only adds and removes those cached views. The callback supplies the grid size while the
 * constructor runs. Each grid reports its clicks to this adapter, and the callback then receives
 * the type of any enabled item that was tapped.
 */
package com.hihonor.mail.conversation.composepanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.android.baseutils.LogUtils;
import com.hihonor.android.widget.HwGridView;
import com.hihonor.email.R;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件面板
 */

public class AttachmentPanelAdapter extends HwPagerAdapter implements AdapterView.OnItemClickListener {
    private static final String TAG = "AttachmentPanelAdapter";
    private List<View> pageViews;

    private Context context;

    private Callback callback;

    public AttachmentPanelAdapter(Context context, Callback callback, List<AttachmentTypeData.AttachmentType> attachmentTypes) {
        this.context = context;
        this.callback = callback;
        // Pages are built only here, so a later change in the callback's column or row count takes
        // effect only in a new adapter.
        pageViews = buildPages(attachmentTypes);
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The cached page itself is attached and returned, which is why isViewFromObject can
        // compare by identity and destroyItem can remove the same view without inflating it again.
        View pageView = pageViews.get(position);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(pageViews.get(position));
    }


    private List<View> buildPages(List<AttachmentTypeData.AttachmentType> attachmentTypes) {
        int columnCount = callback.getColumnCount();
        List<View> views = new ArrayList<>();
        // With zero columns no page is built, so getCount is 0 and measureItemHeight returns 0.
        if (columnCount == 0) {
            return views;
        }
        int itemCountPerPage = columnCount * callback.getRowCount();
        int size = attachmentTypes.size();
        // This is ceiling division. With 3 columns and 2 rows (6 per page) and 8 types, (8 - 1) /
        // 6 + 1 gives 2 pages, holding items 0 to 5 and 6 to 7. An empty list gives (0 - 1) / 6 +
        // 1 = 1, so one empty grid page is still built.
        int totalPage = (size - 1)/itemCountPerPage + 1;
        if (totalPage == 1) {
            addGridPage(attachmentTypes, views);
            return views;
        }

        for (int i = 0; i < totalPage; i++) {
            int currentCount = i * itemCountPerPage;
            int end = currentCount + itemCountPerPage;
            if (end > size) {
                end = size;
            }
            addGridPage(attachmentTypes.subList(currentCount, end), views);
        }
        return views;
    }

    private void addGridPage(List<AttachmentTypeData.AttachmentType> currentAttachments, List<View> views) {
        LogUtils.d(TAG, "initGridView " + views.size());
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.attachment_pager_item, null);
        HwGridView gridView = inflatedView.findViewById(R.id.grid_attachment);
        gridView.setAdapter(new AttachmentTypeAdapter(context, currentAttachments));
        gridView.setOnItemClickListener(this);
        views.add(inflatedView);
    }


    public int measureItemHeight() {
        if (pageViews.isEmpty()) {
            return 0;
        }
        HwGridView gridView = pageViews.get(0).findViewById(R.id.grid_attachment);
        // The height comes from the first item of the first page, built through its adapter and
        // measured with unconstrained specs (a spec of 0 is UNSPECIFIED with size 0). The result
        // fits every item only if all items share that height.
        View itemView = gridView.getAdapter().getView(0, null, gridView);
        if (itemView == null) {
            return 0;
        }
        itemView.measure(0, 0);
        return itemView.getMeasuredHeight();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof AttachmentTypeData.AttachmentType) {
            AttachmentTypeData.AttachmentType attachmentType = (AttachmentTypeData.AttachmentType) item;
            // Taps on disabled types are ignored, and the callback receives the type code rather
            // than the position.
            if (attachmentType.isEnabled()) {
                this.callback.onAttachmentTypeSelected(attachmentType.getType());
            }
        }
    }

    public interface Callback {
        void onAttachmentTypeSelected(int type);
        int getColumnCount();
        int getRowCount();
    }
}
