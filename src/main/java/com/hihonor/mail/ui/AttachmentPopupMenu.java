package com.hihonor.mail.ui;

import android.content.Context;
import android.view.View;

import com.hihonor.email.R;

import java.util.Arrays;

/**
 * The long-press menu of an attachment: share and save.
 */
public class AttachmentPopupMenu extends HnPopupMenu {
    public AttachmentPopupMenu(Context context, View anchorView, HnPopupMenu$Callback callback) {
        super(context, anchorView, callback, Arrays.asList(R.string.menu_share, R.string.save_image));
    }
}
