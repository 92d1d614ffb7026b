/*
 * Adapts a list of attachment types to grid cells. Each cell is a vertical LinearLayout with an
 * icon above a centred label, built once and refilled when the grid hands back a recycled cell.
 * The item id is the type's code, and disabled types can't be clicked and are drawn faded.
 */
package com.hihonor.mail.conversation.composepanel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * One page of the attachment type grid of the compose panel: an icon over a label per type.
 */
class AttachmentTypeAdapter extends BaseAdapter {
    private final Context context;
    private final List<AttachmentTypeData.AttachmentType> types;

    AttachmentTypeAdapter(Context context, List<AttachmentTypeData.AttachmentType> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return types.get(position).getType();
    }

    @Override
    public boolean isEnabled(int position) {
        // The grid takes false here as a position that can't be clicked or selected.
        return types.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item;
        // A recycled LinearLayout is taken to be one built below, with the icon as child 0 and the
        // label as child 1; the casts depend on that order.
        if (convertView instanceof LinearLayout) {
            item = (LinearLayout) convertView;
        } else {
            item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.addView(new HwImageView(context));
            HwTextView label = new HwTextView(context);
            label.setGravity(Gravity.CENTER);
            item.addView(label);
        }
        AttachmentTypeData.AttachmentType type = types.get(position);
        ((HwImageView) item.getChildAt(0)).setImageBitmap(type.getIcon());
        ((HwTextView) item.getChildAt(1)).setText(type.getLabel());
        item.setEnabled(type.isEnabled());
        // A disabled type is drawn at 40% opacity, besides being disabled.
        item.setAlpha(type.isEnabled() ? 1f : 0.4f);
        return item;
    }
}
