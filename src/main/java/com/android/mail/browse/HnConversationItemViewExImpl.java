package com.android.mail.browse;

import android.content.Context;
import android.view.View;

import com.android.emailcommon.security.SmimeUtilities;
import com.hihonor.email.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

/**
 * Extension for HnConversationItemView.
 */
public class HnConversationItemViewExImpl extends HnConversationItemViewEx {
    /**
     * Variable used to identify this Class by marking log.
     */
    private static final String TAG = "HnConversationItemViewExImpl";

    /**
     * An email's security state.
     */
    private int mSecurity;

    /**
     * A boolean use to judge whether smime switch is enable.
     */
    private boolean mIsSmimeEnable = SmimeUtilities.isHnSmimeEnabled();

    /**
     * Used to set sign icon visibility.
     */
    private HwImageView mSignImageView;

    /**
     * Used to set encrypt icon visibility.
     */
    private HwImageView mEncryptImageView;

    /**
     * To set attachment visibility.
     */
    @Override
    public void initAttachmentEx(HwImageView attachment, boolean hasAnnouceClassification) {
        // The S/MIME flag is read once when the object is built. When it is off, or there is no
        // view, visibility is left as it is.
        if (attachment == null || !mIsSmimeEnable) {
            return;
        }
        // Security flag bits: 0x1, 0x8 and 0x10 (encrypted).
        if ((mSecurity & 0x1) != 0) {
            // This only applies when bit 0x1 is set; otherwise visibility is left unchanged. The
            // attachment is shown if the mail is encrypted, or if it has an announce
            // classification and bit 0x8.
            if ((mSecurity & 0x10) != 0 ||
                    (hasAnnouceClassification && (mSecurity & 0x8) != 0)) {
                attachment.setVisibility(View.VISIBLE);
            } else {
                attachment.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set the images of the security icons.
     */
    @Override
    public void initSignAndEncrypt() {
        if (!mIsSmimeEnable) {
            return;
        }
        // These views are assigned only in onFinishInflate, so that must run first.
        if (mSecurity == 0) {
            mEncryptImageView.setVisibility(View.GONE);
            mSignImageView.setVisibility(View.GONE);
        } else {
            // Encryption takes precedence: only the encrypt icon shows, whatever other bits are
            // set. Any other nonzero value shows the sign icon.
            if ((mSecurity & 0x10) != 0) {
                mEncryptImageView.setVisibility(View.VISIBLE);
                mSignImageView.setVisibility(View.GONE);
                mEncryptImageView.setImageDrawable(mEncryptImageView.getContext()
                        .getDrawable(R.drawable.ic_email_encryption_list));
            } else {
                mSignImageView.setVisibility(View.VISIBLE);
                mEncryptImageView.setVisibility(View.GONE);
                mSignImageView.setImageDrawable(mSignImageView.getContext()
                        .getDrawable(R.drawable.ic_email_sign_list));
            }
        }
    }

    /**
     * Instead of showing the snippet of encrypted mail.
     */
    @Override
    public String initSnippetEx(Context context, String snippet) {
        if (context == null || !mIsSmimeEnable) {
            return snippet;
        }
        if ((mSecurity & 0x10) != 0) {
            // Encrypted mail shows a fixed string in place of its snippet.
            return context.getResources().getString(R.string.encrypt_eamil);
        }
        return snippet;
    }

    /**
     * Finds the sign and encrypt icon views in the inflated ConversationItemView.
     */
    @Override
    public void onFinishInflate(ConversationItemView view) {
        if (!mIsSmimeEnable) {
            return;
        }
        mSignImageView = view.findViewById(R.id.sign);
        mEncryptImageView = view.findViewById(R.id.encrypt);
    }

    /**
     * Used to set smime type or sign, encrypt type.
     */
    @Override
    public void setSecurity(int security) {
        if (!mIsSmimeEnable) {
            return;
        }
        // While S/MIME is disabled the value is dropped and mSecurity stays 0.
        mSecurity = security;
    }
}
