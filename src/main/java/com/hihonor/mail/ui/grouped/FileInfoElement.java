/*
 * Holds one media store file's data and builds its row view for a grouped list. A convert view is
 * reused only when its tag is a ViewHolder. The modification time is stored in seconds and
 * converted to milliseconds when it is read.
 */
package com.hihonor.mail.ui.grouped;

import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.email.R;
import com.hihonor.mail.utils.AttachmentHelper;
import com.hihonor.mail.utils.CustomImageView;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.Date;

/**
 * A file row of the document list: the media store file id, name, size, modification time
 * (seconds) and MIME type.
 */
public class FileInfoElement implements GroupedAdapterViewCallback {
    /**
     * Returned by getType.
     */
    private final int fileId;
    private final String name;
    private final long size;
    private final long lastModifySeconds;
    private final String mimeType;

    /** The views of a file row. */
    public static class ViewHolder {
        private final CustomImageView icon;
        private final HwTextView name;
        private final HwTextView summary;
        private final HwCheckBox checkBox;
        private final View divider;

        ViewHolder(View view) {
            icon = view.findViewById(R.id.file_icon);
            name = view.findViewById(R.id.file_name);
            summary = view.findViewById(R.id.file_summary);
            checkBox = view.findViewById(R.id.check_box);
            divider = view.findViewById(R.id.file_divider);
        }

        public HwCheckBox getCheckBox() {
            return checkBox;
        }

        public View getDivider() {
            return divider;
        }
    }

    public FileInfoElement(int fileId, String name, long size, long lastModifySeconds, String mimeType) {
        this.fileId = fileId;
        this.name = name;
        this.size = size;
        this.lastModifySeconds = lastModifySeconds;
        this.mimeType = mimeType;
    }

    /** The media store id of the file. */
    public int getType() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    /** The MIME type of the file. */
    public String getPath() {
        return mimeType;
    }

    public long getLastModifyTime() {
        // Converts seconds to the milliseconds that Date expects; for example 1,700,000,000
        // becomes 1,700,000,000,000.
        return lastModifySeconds * 1000L;
    }

    public Date getLastModifyDate() {
        return new Date(getLastModifyTime());
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view = convertView;
        // A convert view without a ViewHolder tag, such as one from another row type, is not
        // reused. A new row is inflated with no parent instead.
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = inflater.inflate(R.layout.attachment_list_item_info, null);
            view.setTag(new ViewHolder(view));
        }
        // The tag is a ViewHolder here, whether the view was reused or just inflated.
        ViewHolder holder = (ViewHolder) view.getTag();
        // The icon is chosen by MIME type, falling back to the file name when the type is null.
        holder.icon.setImageResource(AttachmentHelper.getIconResId(mimeType != null ? mimeType : name));
        holder.name.setText(name);
        holder.summary.setText(AttachmentHelper.formatSize(view.getContext(), size));
        // The checkbox and divider are left as they were, which includes their old state on a
        // reused row.
        return view;
    }

    @Override
    public boolean isEnabled() {
        // Every file row is enabled.
        return true;
    }
}
