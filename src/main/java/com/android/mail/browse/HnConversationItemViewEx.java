package com.android.mail.browse;

import android.content.Context;

import com.hihonor.extemsion.HnExtensionUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

/**
 * Extension for HnConversationItemView.
 */
public class HnConversationItemViewEx {

    /**
     * Gets the instance from the client-defined extension.
     * If no such extension is defined, create a local one.
     */
    public static HnConversationItemViewEx getInstance() {
        // A client-defined subclass is used when one exists. Otherwise this base class, whose
        // methods do nothing, serves as the default. Nothing is cached, so every call yields a new
        // object.
        HnConversationItemViewEx impl =
                (HnConversationItemViewEx) HnExtensionUtils.createObj(HnConversationItemViewEx.class);
        if (impl == null) {
            impl = new HnConversationItemViewEx();
        }
        return impl;
    }

    /**
     * To set attachment visibility.
     */
    public void initAttachmentEx(HwImageView attachment, boolean hasAnnouceClassification) {
    }

    /**
     * Set the images of the security icons.
     */
    public void initSignAndEncrypt() {
    }

    /**
     * Instead of showing the snippet of encrypted mail.
     */
    public String initSnippetEx(Context context, String snippet) {
        // The default leaves the snippet unchanged.
        return snippet;
    }

    /**
     * On item view inflate finished.
     */
    public void onFinishInflate(ConversationItemView view) {
    }

    /**
     * Used to set smime type or sign, encrypt type.
     */
    public void setSecurity(int security) {
    }
}
