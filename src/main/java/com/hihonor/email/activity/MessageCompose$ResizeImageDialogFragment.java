/*
 * Offers four image sizes before sending and passes the chosen one back to MessageCompose.
 * newInstance stores both attachment lists in the arguments. onCreateDialog reads them back, sums
 * the sizes of all images and of those to be resized, and builds one label per option into
 * sizeLabels. onClick runs when an item is picked: it reads sizeLabels at the same index for the
 * report, and it maps that index through the attachment_image_resized_values array to the value
 * given to onImageResizeSelected. So the four items, the four labels and that array must stay in
 * the same order.
 */
package com.hihonor.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.AttachmentHelper;

import java.util.ArrayList;

public class MessageCompose$ResizeImageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private ArrayList<EmailContent.Attachment> allImageAttachments;
    /**
     * needResizeImageAttachments is tested with contains against allImageAttachments, so its
     * entries must compare equal, by equals, to the matching entries in the full list.
     */
    private ArrayList<EmailContent.Attachment> needResizeImageAttachments;
    /**
     * Holds one label per dialog item, indexed like the items. onCreateDialog fills it and onClick
     * reads it, so onClick relies on the dialog having been built first.
     */
    private String[] sizeLabels = new String[4];

    public static MessageCompose$ResizeImageDialogFragment newInstance(ArrayList<EmailContent.Attachment> allImageAttachments, ArrayList<EmailContent.Attachment> needResizeImageAttachments) {
        MessageCompose$ResizeImageDialogFragment fragment = new MessageCompose$ResizeImageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("all_image_attachments", allImageAttachments);
        bundle.putParcelableArrayList("need_resize_image_attachments", needResizeImageAttachments);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // which is the item index 0 to 3, because the negative button has a null listener and only
        // the item list calls this method. The chosen value comes from
        // attachment_image_resized_values at the same index, parsed as an int, with 0 when the
        // entry is not a number.
        EmailBigDataReport.reportFormatted(1089, "{RESIZED_VALUE:%d,FINAL_SIZE:%s}", Integer.valueOf(which), this.sizeLabels[which]);
        ((MessageCompose) getActivity()).onImageResizeSelected(HnUtils.parseIntOrDefault(getResources().getStringArray(R.array.attachment_image_resized_values)[which], 0));
        // dismissAllowingStateLoss lets the dismiss go through even after the activity has saved
        // its state.
        dismissAllowingStateLoss();
    }

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        Bundle arguments = getArguments();
        this.allImageAttachments = arguments.getParcelableArrayList("all_image_attachments");
        this.needResizeImageAttachments = arguments.getParcelableArrayList("need_resize_image_attachments");
        ArrayList<EmailContent.Attachment> allImages = this.allImageAttachments;
        // Returning null gives no dialog when either list is missing from the arguments.
        if (allImages == null || this.needResizeImageAttachments == null) {
            LogUtils.w("MessageCompose", "onCreateDialog->allImageAttachments or needResizeImageAttachments is null");
            return null;
        }
        // Sizes are summed as doubles. Example: three images of 2, 3 and 5 MB, of which the 3 and
        // 5 MB ones are resizable, give a totalSize of 10 MB and a resizableSize of 8 MB.
        double totalSize = 0.0d;
        double resizableSize = 0.0d;
        for (EmailContent.Attachment attachment : allImages) {
            totalSize += attachment.size;
            if (this.needResizeImageAttachments.contains(attachment)) {
                resizableSize += attachment.size;
            }
        }
        Context applicationContext = getActivity().getApplicationContext();
        // Estimated total size for the small, middle and large resize options, then the actual size
        this.sizeLabels[0] = AttachmentHelper.formatSize(applicationContext, (long) (totalSize - (resizableSize * 0.9d)));
        // Continuing the example: small is 10 - 8×0.9 = 2.8 MB, middle is 10 - 5.6 = 4.4 MB and
        // large is about 10 - 2.4 = 7.6 MB. Each is truncated to a long before formatting, and the
        // actual-size label uses formatSizeText instead.
        this.sizeLabels[1] = AttachmentHelper.formatSize(applicationContext, (long) (totalSize - (resizableSize * 0.7d)));
        this.sizeLabels[2] = AttachmentHelper.formatSize(applicationContext, (long) (totalSize - (resizableSize * 0.30000000000000004d)));
        this.sizeLabels[3] = AttachmentHelper.formatSizeText(applicationContext, (long) totalSize, false, false);
        // Each label is put into its option's format string, so the item texts come out in the
        // same order as sizeLabels.
        String[] items = {getString(R.string.attachment_image_condensed_value_small, new Object[]{this.sizeLabels[0]}), getString(R.string.attachment_image_condensed_value_middle, new Object[]{this.sizeLabels[1]}), getString(R.string.attachment_image_condensed_value_large, new Object[]{this.sizeLabels[2]}), getString(R.string.attachment_image_actual_size, new Object[]{this.sizeLabels[3]})};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.attachment_image_resized_title).setItems(items, this);
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        AlertDialog dialog = builder.create();
        HnUtils.setDialogSecureFlag(dialog);
        // Touches outside the dialog do not dismiss it. An item, Cancel or the back key still do.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
