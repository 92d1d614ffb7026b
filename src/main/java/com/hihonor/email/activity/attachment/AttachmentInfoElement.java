/*
 * Represents one attachment row in the attachment list and renders it into a recycled list item
 * view. The constructor captures the attachment's metadata, and the owner hands in a shared
 * thumbnail loader and search callback through the setters before getView. getView then fills a
 * ViewHolder cached on the view's tag with the name, a sender-and-size summary, and either a
 * thumbnail or a MIME-type icon. getLastModifyDate exposes the modification time cut down to its
 * calendar day so rows can be grouped by date.
 */
package com.hihonor.email.activity.attachment;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.hihonor.email.R;
import com.hihonor.email.activity.attachment.AttachmentSearchView.SearchCallback;
import com.hihonor.mail.utils.AttachmentHelper;
import com.hihonor.mail.utils.AttachmentThumbnail;
import com.hihonor.mail.utils.CustomImageView;
import com.hihonor.mail.utils.SearchHelper;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttachmentInfoElement implements AttachmentListElementCallback {

    private Uri uri;

    private long fileId;

    private String fileName;

    private String mimeType;

    private long size;

    private int attachmentId;

    /**
     * Milliseconds since the epoch, which is how SimpleDateFormat.format reads this Long in
     * getLastModifyDate.
     */
    private long lastModified;

    private String sender;

    private AttachmentThumbnail thumbnail;

    private SearchCallback searchCallback;

    public AttachmentInfoElement(int id, String fileName, long size, String uri, long lastModified,
            String sender, String mimeType, long fileId) {
        this.attachmentId = id;
        this.mimeType = mimeType;
        this.size = size;
        // The string is parsed once here; getUri returns this parsed form, and getView turns it
        // back into a string for the thumbnail loader.
        this.uri = Uri.parse(uri);
        this.lastModified = lastModified;
        this.sender = sender;
        this.fileName = fileName;
        this.fileId = fileId;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        LogUtils.i("AttachmentInfoElement", "getViewForAdapterView");
        ViewHolder viewHolder = null;
        View view = convertView;
        // A null convertView means there is no view to recycle, so a fresh item is inflated and
        // its holder is cached on the tag; later reuse then skips the view lookups.
        if (view == null) {
            view = inflater.inflate(getLayoutId(), null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            Object tag = view.getTag();
            // A recycled view whose tag is not a ViewHolder leaves viewHolder null, and that view
            // is returned without being bound.
            if (tag instanceof ViewHolder) {
                viewHolder = (ViewHolder) tag;
            }
        }

        if(viewHolder != null) {
            Context context = view.getContext();
            StringBuffer summary = buildSummary(context);
            int iconResId = AttachmentHelper.getIconResId(mimeType);
            // Only picture-type attachments get a thumbnail, and only after a loader has been
            // supplied; every other case shows the static MIME icon.
            if (iconResId == R.drawable.ic_attach_pic && thumbnail != null) {
                // Reload the thumbnail only when the icon does not already show this attachment
                if (!(viewHolder.icon.getTag() instanceof Integer)
                    || (int) viewHolder.icon.getTag() != attachmentId) {
                    thumbnail.updateThumbnail(context, fileId, attachmentId, uri.toString(),
                            viewHolder.icon, null);
                }
                // bindText is used instead of bindIcon so the image from the loader, or the one
                // already on screen, is not overwritten with the generic picture icon.
                viewHolder.bindText(context, searchCallback, fileName, summary);
            } else {
                viewHolder.bindIcon(context, searchCallback, iconResId, fileName, summary);
            }
            // Tagging the icon with this id after both branches lets the check above skip a reload
            // when the same recycled view shows the same picture again. A non-picture row also
            // rewrites the tag, so a view later reused for a picture will reload it.
            viewHolder.icon.setTag(attachmentId);
        } else {
            LogUtils.w("AttachmentInfoElement", "viewHolder is null");
        }
        return view;
    }

    @Override
    public void setSearchCallback(SearchCallback search) {
        searchCallback = search;
    }

    /**
     * Builds "<via_domain text> - <size>" with the sender cut to the part before the first "@".
     * For example, sender "user@host" is formatted into via_domain as "user". A null context gives
     * an empty buffer, and an empty or null sender is formatted as "".
     */
    private StringBuffer buildSummary(Context context) {
        if(context == null) {
            return new StringBuffer();
        }
        String size = AttachmentHelper.formatSize(context, this.size);
        String sender;
        if (TextUtils.isEmpty(this.sender)) {
            sender = "";
        } else {
            if(this.sender.contains("@")) {
                sender = this.sender.split("@")[0];
            } else {
                sender = this.sender;
            }
        }
        sender = context.getResources().getString(R.string.via_domain, sender);
        return new StringBuffer(sender).append(" - ").append(size);
    }

    @Override
    public void setThumbnail(AttachmentThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getFileId() {
        return fileId;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }

    public int getAttachmentId() {
        return attachmentId;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Formats lastModified as yyyy/MM/dd in the default time zone and parses it back, which drops
     * the time of day and gives local midnight of that day. Two attachments from the same day
     * therefore compare equal. If parsing fails, the returned date is the current time.
     */
    public Date getLastModifyDate() {
        Date date = new Date();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            String format = dateFormat.format(lastModified);
            long time = dateFormat.parse(format).getTime();
            date.setTime(time);
        } catch (ParseException e) {
            LogUtils.w("", "getLastModifyDate error");
        }
        return date;
    }

    public int getLayoutId() {
        return R.layout.attachment_list_item_info;
    }

    /**
     * Caches the item's child views, which are looked up once per inflated view; icon is
     * package-visible so getView can read and set its tag.
     */
    public static class ViewHolder {

        private HwTextView name;

        private HwTextView summary;

        CustomImageView icon;

        private HwCheckBox checkBox;

        private View divider;

        ViewHolder(View view) {
            icon = (CustomImageView) UiUtilities.getView(view, R.id.file_icon);
            name = (HwTextView) UiUtilities.getView(view, R.id.file_name);
            summary = (HwTextView) UiUtilities.getView(view, R.id.file_summary);
            checkBox = (HwCheckBox) UiUtilities.getView(view, R.id.check_box);
            divider = UiUtilities.getView(view, R.id.file_divider);
        }

        public HwCheckBox getCheckBox() { return this.checkBox; }

        public View getDivider() { return this.divider; }

        public void bindIcon(Context context, SearchCallback callback, int resId, String text,
                StringBuffer summary) {
            this.icon.setImageResource(resId);
            bindText(context, callback, text, summary);
        }

        public void bindText(Context context, SearchCallback callback, String text,
                StringBuffer summary) {
            // With no callback, or with search turned off, the plain name is shown; otherwise
            // SearchHelper highlights the current query inside a spannable copy of the name.
            if(callback == null || !callback.isSearchEnabled()) {
                this.name.setText(text);
            } else {
                SpannableString spText = new SpannableString(text);
                SearchHelper.highlightText(context, spText, text, callback.getSearchText());
                this.name.setText(spText);
            }
            this.summary.setText(summary);
            // The divider is always made visible here; AttachmentListAdapter.getView sets its
            // final visibility after this returns.
            this.divider.setVisibility(View.VISIBLE);
        }
    }
}
