/*
 * Button listener that closes its dialog whichever button was pressed.
 */
package com.hihonor.mail.conversation.hilink;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
