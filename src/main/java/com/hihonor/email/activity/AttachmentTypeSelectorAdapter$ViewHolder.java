/*
 * Caches the icon and title views of one inflated grid cell; the adapter stores the holder as that
 * cell's tag. Each getter searches the cell once on its first call and returns the cached view
 * afterwards. If the id is absent, the result is null and the search repeats on the next call.
 */
package com.hihonor.email.activity;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.email.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class AttachmentTypeSelectorAdapter$ViewHolder {

    private View itemView;

    private HwImageView iconView;

    private HwTextView titleView;

    AttachmentTypeSelectorAdapter$ViewHolder(@NonNull View itemView) {
        this.itemView = itemView;
    }

    HwImageView getIconView() {
        if (iconView == null) {
            iconView = (HwImageView) itemView.findViewById(R.id.attachmentTypeIcon);
        }
        return iconView;
    }

    @Nullable
    public HwTextView getTitleView() {
        if (titleView == null) {
            titleView = (HwTextView) itemView.findViewById(R.id.attachmentTypeTitle);
        }
        return titleView;
    }
}
