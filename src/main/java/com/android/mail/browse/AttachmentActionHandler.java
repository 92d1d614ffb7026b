package com.android.mail.browse;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.providers.Attachment;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.AttachmentHelper;

import java.util.Optional;

/**
 * Carries out the user's actions on one attachment: download (to the cache or to external
 * storage), view and share. Download requests go to the provider, which runs the download
 * and reports progress through the attachment row; the view shows it.
 */
public class AttachmentActionHandler {
    private static final String TAG = "AttachmentActionHandler";
    /** Download destination of the external download folder (0 is the app cache). */
    private static final int DESTINATION_EXTERNAL = 1;

    private final Context context;
    private final AttachmentViewInterface view;
    private final Uri folderUri;
    private Attachment attachment;
    private Uri accountUri;

    public AttachmentActionHandler(Context context, AttachmentViewInterface view) {
        this(context, view, null);
    }

    public AttachmentActionHandler(Context context, AttachmentViewInterface view, Uri folderUri) {
        this.context = context;
        this.view = view;
        this.folderUri = folderUri;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAccountUri(Uri accountUri) {
        this.accountUri = accountUri;
    }

    /** Asks the provider to download the attachment to the destination. */
    public void startDownload(int destination) {
        if (attachment == null || attachment.uri == null) {
            LogUtils.w(TAG, "startDownload->no attachment");
            return;
        }
        final Uri uri = attachment.uri;
        final ContentValues values = new ContentValues();
        values.put("state", Attachment.STATE_DOWNLOADING);
        values.put("destination", destination);
        attachment.state = Attachment.STATE_DOWNLOADING;
        attachment.destination = destination;
        EmailAsyncTask.runAsyncParallel(() -> context.getContentResolver().update(uri, values, null, null));
        if (view != null) {
            view.refreshAttachmentView();
        }
    }

    /**
     * Downloads unless the attachment is denied by policy (then the user is told) or already
     * here.
     */
    public void confirmAndDownload(int destination) {
        if (attachment == null) {
            return;
        }
        if (attachment.isDeniedByPolicy()) {
            new AttachmentDenyDialog(context, attachment.getDenyReason()).buildDialog().show();
            return;
        }
        if (!attachment.isPresentLocally() || destination == DESTINATION_EXTERNAL) {
            startDownload(destination);
        }
    }

    /** Opens the downloaded attachment in a viewer app. */
    public void viewAttachment() {
        if (attachment == null || attachment.getContentUri() == null) {
            return;
        }
        Intent intent = AttachmentHelper.createViewIntent(attachment.getContentUri(),
                attachment.getContentType(), attachment.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.w(TAG, "viewAttachment->no app for " + attachment.getContentType());
            HnUtils.showToast(context, context.getString(R.string.attachment_permission_denied), false);
        }
    }

    private void shareAttachment() {
        Optional<Intent> share = AttachmentHelper.getShareIntent(context, attachment);
        if (share.isPresent()) {
            Intent intent = share.get();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Carries out the popup menu item with the string id (share, save). */
    public void onActionSelected(int resId) {
        if (resId == R.string.menu_share) {
            shareAttachment();
        } else if (resId == R.string.save_image) {
            confirmAndDownload(DESTINATION_EXTERNAL);
        } else {
            LogUtils.w(TAG, "onActionSelected->unknown action " + resId);
        }
    }
}
