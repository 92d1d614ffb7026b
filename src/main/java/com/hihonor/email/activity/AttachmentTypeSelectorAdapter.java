/*
 * Binds the dialog's IconListItem list to grid cells inflated from the layout id passed in,
 * setting each cell's title text and icon bitmap. Cells are recycled. A new cell gets a ViewHolder
 * stored as its tag, and a reused convertView gets its holder back from that tag, so each cell
 * looks up its views by id only once. ArrayAdapter keeps the list and does the lookup by position;
 * only getView is customised.
 */
package com.hihonor.email.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.mail.utils.Utils;
import com.hihonor.email.R;

import java.util.List;

/**
 * Visual component displaying the type of attachment list.
 *
 */
public class AttachmentTypeSelectorAdapter extends ArrayAdapter<AttachmentTypeSelectorAdapter$IconListItem> {

    private int layoutResId;

    private LayoutInflater inflater;

    public AttachmentTypeSelectorAdapter(@NonNull Context context, int layoutId,
                                         @NonNull List<AttachmentTypeSelectorAdapter$IconListItem> item) {
        super(context, layoutId, item);
        setLayoutResId(layoutId);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * A null title view, icon view or item leaves that part of the cell unbound instead of
     * failing. On a non-primary display the background drawable is set again on each call,
     * recycled cells included.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        AttachmentTypeSelectorAdapter$ViewHolder viewHolder;

        if (convertView == null) {
            // attachToRoot is false because the grid adds the returned view itself; the parent is
            // passed only for its layout parameters.
            convertView = inflater.inflate(layoutResId, parent, false);
            viewHolder = new AttachmentTypeSelectorAdapter$ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttachmentTypeSelectorAdapter$ViewHolder) convertView.getTag();
        }

        AttachmentTypeSelectorAdapter$IconListItem iconListItem = getItem(position);
        TextView titleView = viewHolder.getTitleView();
        AppCompatImageView iconView = viewHolder.getIconView();
        if (titleView != null && iconListItem != null) {
            titleView.setText(iconListItem.label);
        }

        if (iconView != null && iconListItem != null) {
            iconView.setImageBitmap(iconListItem.icon);
        }

        if (!Utils.isPrimaryDisplay(getContext())) {
            convertView.setBackgroundDrawable(
                    getContext().getDrawable(R.drawable.item_background_magic));
        }

        return convertView;
    }
}
