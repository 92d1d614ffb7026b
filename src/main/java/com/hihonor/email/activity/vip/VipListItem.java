/*
 * Renders one VIP row and keeps the ids, name and address it was bound with, so callers can read
 * them back. The child views are looked up after inflation. Every setter tolerates a missing view,
 * and then only stores the value. The check box and the row's activated state move together.
 */
package com.hihonor.email.activity.vip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.email.R;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * One row of the VIP list (layout email_vip_item): avatar, name, address, a selection check box
 * and a divider.
 */
public class VipListItem extends LinearLayout {
    /**
     * The row does not display these ids; they are only held for callers.
     */
    private long emailId;
    private long contactId;
    private String contactName;
    private String addressText;
    private HwImageView avatarView;
    private HwTextView nameView;
    private HwTextView addressView;
    private HwCheckBox checkBox;
    private View divider;

    public VipListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Before this runs, all view fields are null. A setter called earlier stores its value,
        // but nothing shows it later.
        super.onFinishInflate();
        avatarView = findViewById(R.id.contact_icon);
        nameView = findViewById(R.id.contacts_name);
        addressView = findViewById(R.id.contacts_address);
        checkBox = findViewById(R.id.checkbox);
        divider = findViewById(R.id.divider_line);
    }

    public long getEmailId() {
        return emailId;
    }

    public void setEmailId(long emailId) {
        this.emailId = emailId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    /** Shows the name; without one the address stands alone. */
    public void setContactName(String contactName) {
        this.contactName = contactName;
        if (nameView != null) {
            nameView.setText(contactName);
            // A null or empty name hides the name view, so the address stands alone.
            nameView.setVisibility(contactName == null || contactName.isEmpty() ? GONE : VISIBLE);
        }
    }

    public String getAddressText() {
        return addressText;
    }

    public void setAddressText(String addressText) {
        this.addressText = addressText;
        if (addressView != null) {
            addressView.setText(addressText);
        }
    }

    public void clearAvatar() {
        if (avatarView != null) {
            avatarView.setImageDrawable(null);
            // Clearing the tag means a pending ListPhotoManager load for the old id no longer
            // matches, so it will not draw into this reused row.
            avatarView.setTag(null);
        }
    }

    /**
     * The target view is passed in, so it need not be this row's own avatar view.
     */
    public void loadThumbnail(HwImageView view, long photoId) {
        ListPhotoManager.getInstance(getContext()).loadThumbnail(view, photoId);
    }

    public void showCheckBox() {
        if (checkBox != null) {
            checkBox.setVisibility(VISIBLE);
        }
    }

    public void hideCheckBox() {
        if (checkBox != null) {
            checkBox.setVisibility(GONE);
        }
    }

    public boolean isChecked() {
        // A row without a check box always reports unchecked.
        return checkBox != null && checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
        // The activated state is set even without a check box, so the row's highlight still
        // follows the selection.
        setActivated(checked);
    }

    public void setDividerVisible(boolean visible) {
        if (divider != null) {
            // INVISIBLE keeps the divider's space, so row heights stay the same whether or not it
            // shows.
            divider.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }
}
