/*
 * Shows one attachment preview tile in chat compose, with a delete control. Images get a square
 * thumbnail, videos get a frame taken from the file, and other files get a type icon and the file
 * name. getAttachmentLayout chooses the layout using the same image-then-video order that bind
 * uses. onFinishInflate wires the image and the delete button to onClick, which passes open and
 * delete requests to the Callback given to bind.
 */
package com.hihonor.mail.conversation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.hihonor.email.R;
import com.hihonor.mail.utils.AttachmentHelper;
import com.hihonor.mail.utils.AttachmentThumbnail;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.io.IOException;

public class PreviewAttachmentView extends FrameLayout implements View.OnClickListener {

    public interface Callback {
        public void openAttachment(Attachment attachment);

        public void deleteAttachment(Attachment attachment);
    }

    private View deleteButton;

    private HwImageView previewImage;

    private Callback callback;

    private Attachment attachment;

    private static final String TAG = "PreviewAttachmentView";

    public PreviewAttachmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewAttachmentView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null if the source cannot be read for any reason. A negative time asks the retriever
     * for any frame it considers representative. The retriever is released in finally whether or
     * not extraction succeeded.
     */
    private Bitmap extractVideoFrame(Context context, Uri uri) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            bitmap = retriever.getFrameAtTime(-1);
        } catch (java.lang.IllegalArgumentException e) {
            LogUtils.e(TAG, "bad uri");
        } catch (java.lang.SecurityException se) {
            LogUtils.e(TAG, "permission deny to read the uri");
        } catch (Exception e) {
            LogUtils.e(TAG, "failed to read the data");
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                LogUtils.e(TAG, "failed to release retriever");
            }
        }
        return bitmap;
    }

    public static int getAttachmentLayout(String mimeType) {
        if (MimeUtility.isImageType(mimeType)) {
            return R.layout.attachment_multiple_image;
        }

        if (MimeUtility.isVideoType(mimeType)) {
            return R.layout.attachment_multiple_vedio;
        }

        return R.layout.attachment_multiple_other_file;
    }

    /**
     * Must run after inflation, because previewImage is used directly. It must also run before any
     * click, because onClick calls the callback without a null check.
     */
    public void bind(Callback callback, Attachment attachment) {
        this.callback = callback;
        this.attachment = attachment;
        final Resources resource = getContext().getResources();
        if (MimeUtility.isImageType(attachment.mimeType)) {
            // The thumbnail is square; both sides come from the chat_compose_preview_attachment
            // dimension.
            int size = resource
                    .getDimensionPixelOffset(R.dimen.chat_compose_preview_attachment);
            AttachmentThumbnail thumbnail = new AttachmentThumbnail(size, size);
            thumbnail.updateThumbnail(getContext(), attachment.accountKey,
                    attachment.id, attachment.contentUri, previewImage,
                    null);
        } else if (MimeUtility.isVideoType(this.attachment.mimeType)) {
            // If extractVideoFrame returns null, the image view is left with no bitmap.
            previewImage.setImageBitmap(extractVideoFrame(getContext(),
                    Uri.parse(attachment.contentUri)));
        } else {
            // other file types show a type icon and the file name
            previewImage
                    .setImageResource(AttachmentHelper.getIconResId(attachment.fileName));
            HwTextView text = (HwTextView) findViewById(R.id.attachment_file_name);
            // The lookup is null-checked, so a layout without this view still binds.
            if (text != null) {
                text.setText(attachment.fileName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.preview_image:
            callback.openAttachment(attachment);
            break;
        // After the callback is notified, the tile hides itself and then removes itself from its
        // parent. Hiding first keeps it out of view even when the parent is not a ViewGroup.
        case R.id.delete_btn:
            callback.deleteAttachment(attachment);
            // hide and detach this preview
            setVisibility(GONE);
            ViewParent par = getParent();
            if (par instanceof ViewGroup) {
                ((ViewGroup) par).removeView(this);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        previewImage = (HwImageView) findViewById(R.id.preview_image);
        deleteButton = findViewById(R.id.delete_btn);
        previewImage.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

}
