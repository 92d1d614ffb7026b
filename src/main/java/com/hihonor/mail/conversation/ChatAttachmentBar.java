/*
 * Chat-view attachment row built on DownloadAttachmentBar. It adds an icon and a download widget,
 * both looked up in onFinishInflate, so they exist only after inflation. After a download result
 * or an attachment info update, it refreshes the icon and the widget's visibility and state.
 * loadAttachment starts a load only when the widget is visible, enabled and idle. The image
 * callback interface and its setter have no body.
 */
package com.hihonor.mail.conversation;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Attachment;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.ui.DownLoadWidget;
import com.hihonor.mail.ui.DownloadAttachmentBar;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

/**
 * 会话附件显示布局
 */
public class ChatAttachmentBar extends DownloadAttachmentBar {


    private HwImageView attachmentIcon;
    private DownLoadWidget downloadWidget;

    public ChatAttachmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The icon comes from the content type. A downloaded or downloadable attachment hides the
     * widget and marks it completed. Otherwise the widget is shown and reset unless the attachment
     * is downloading and loading is disabled; in that case the widget keeps its current state.
     */
    private void updateImageIcon(){
        final Attachment attachment = getAttachment();
        int icon = com.hihonor.mail.utils.AttachmentHelper.getIconResId(attachment.getContentType());
        attachmentIcon.setImageResource(icon);
        if (attachment.isDownloaded() || isDownloadable()) {
            downloadWidget.setVisibility(View.GONE);
            downloadWidget.showCompleted();
        } else if(!attachment.isDownloading() || isLoadEnabled()){
            downloadWidget.setVisibility(View.VISIBLE);
            downloadWidget.reset();
        }
        LogUtils.d("ChatAttachmentBar","updateImageIcon mDownLoadView Enabled ==" + downloadWidget.isEnabled());
    }

    /**
     * Changes text colors only for special mailbox types in night mode. Any other combination
     * keeps the default colors.
     */
    public void updateTextColors(int mailboxType){
        if(ChatUtils.isSpecialMailbox(mailboxType)){
            if(HnUtils.isNightMode(getContext())){
                getTitleView().setTextColor(getContext().getColor(R.color.chat_send_attach_item_msg_title));
                getSubtitleView().setTextColor(getContext().getColor(R.color.chat_send_attach_item_msg_sub_title));
            }
        }
    }

    public interface ImageAttachmentDownloadedCallback{

    }

    public void setImageAttachmentDownloadedCallback(ImageAttachmentDownloadedCallback inCallback){

    }

    @Override
    public void onResult(boolean result){
        super.onResult(result);
        updateImageIcon();
    }

    @Override
    public void loadAttachment() {
        LogUtils.i("ChatAttachmentBar", "loadAttachment");
        // All three widget checks must pass, which keeps a load from starting while one is running
        // or while the widget is hidden.
        if (downloadWidget.getVisibility() == View.VISIBLE && downloadWidget.isEnabled()
                && downloadWidget.isIdle()) {
            LogUtils.i("ChatAttachmentBar", "loadAttachment->load enable, execute loading:" + getAttachment().getName());
            startLoad();
        }
    }

    @Override
    public HwImageView getPreviewImage() {
        return attachmentIcon;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachmentIcon = findViewById(R.id.attachment_icon);
        downloadWidget = findViewById(R.id.download_widget);
    }

    @Override
    public void setAttachment(Attachment attachment,Uri conversationUri,String folderUri) {
        super.setAttachment(attachment, conversationUri, folderUri);
    }

    @Override
    public void updateAttachmentInfo(boolean render,Attachment oldAttachment,Attachment newAttachment) {
        super.updateAttachmentInfo(render,oldAttachment,newAttachment);
        updateImageIcon();
    }
}
