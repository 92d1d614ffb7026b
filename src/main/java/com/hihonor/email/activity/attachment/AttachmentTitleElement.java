/*
 * Supplies a non-enabled section header row for the attachment list that shows a single title
 * string. It reuses a recycled row only when the row's tag holds this class's holder, and it
 * ignores search callbacks and thumbnails.
 */
package com.hihonor.email.activity.attachment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.hihonor.email.R;
import com.hihonor.mail.utils.AttachmentThumbnail;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class AttachmentTitleElement implements AttachmentListElementCallback {
    private String title;

    public AttachmentTitleElement(String title) {
        this.title = title;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        AttachmentTitleElement.ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated with no parent root, so the layout's own root layout parameters are not
            // applied here.
            convertView = inflater.inflate(getLayoutId(), null);
            viewHolder = new AttachmentTitleElement.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            Object tag = convertView.getTag();
            // A recycled view tagged with some other holder type leaves viewHolder null, so the
            // view is returned unchanged and only a warning is logged.
            if (tag instanceof AttachmentTitleElement.ViewHolder) {
                viewHolder = (AttachmentTitleElement.ViewHolder) tag;
            }
        }
        if (viewHolder != null) {
            viewHolder.titleView.setText(title);
        } else {
            LogUtils.w("AttachmentTitleElement", "viewHolder is null");
        }
        return convertView;
    }

    @Override
    public void setSearchCallback(AttachmentSearchView.SearchCallback callback) {
        //do nothing;
    }

    @Override
    public boolean isEnabled() {
        // Header rows are reported as not enabled.
        return false;
    }

    @Override
    public void setThumbnail(AttachmentThumbnail thumbnail) {
        // do nothing
    }

    public int getLayoutId() {
        return R.layout.attachment_list_item_title;
    }

    static class ViewHolder {
        HwTextView titleView;

        /**
         * Looks up the title text view once, so later rebinds only need to call setText.
         */
        ViewHolder(View convertView) {
            titleView = (HwTextView) UiUtilities.findChildView(convertView, R.id.title);
        }
    }
}
