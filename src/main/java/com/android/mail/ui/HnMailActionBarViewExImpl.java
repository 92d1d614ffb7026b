/*
 * Shows or hides the check-certificate menu item from a conversation's signed flag when S/MIME is
 * enabled.
 */
package com.android.mail.ui;

import android.view.Menu;

import com.android.emailcommon.security.SmimeUtilities;
import com.android.mail.providers.Conversation;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;

/**
 * HnMailActionBarViewExImpl
 */
 public class HnMailActionBarViewExImpl extends HnMailActionBarViewEx {
     @Override
     public void setCheckCertMenu(Menu menu, Conversation conversation) {
         // When S/MIME is off or the conversation is null, the item is left as it was, not hidden.
         if (!SmimeUtilities.isHnSmimeEnabled() || conversation == null) {
             return;
         }
         // bit 2 marks a signed conversation
         boolean signFlag = (conversation.flags & 2) != 0;
         // Example: flags 3 has the 2 bit set, so the item is shown; flags 1 hides it.
         Utils.setMenuItemVisible(menu, R.id.check_cert, signFlag);
     }
 }
