/*
 * Default customization for EmailRecipientAdapter. It keeps the address projection unchanged,
 * treats no address as blacklisted, loads nothing and reports custEnable as false. The adapter
 * therefore binds its own rows and never calls getCustView, which here returns null.
 */
package com.hihonor.mail.chips;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

public class HnCustEmailRecipientAdapter {
    public HnCustEmailRecipientAdapter(EmailRecipientAdapter adapter) {
    }

    public String[] getCustRecipientAddrProjection(String[] addressProjection) {
        return addressProjection;
    }

    public boolean isBlackListed(Cursor addressCursor) {
        return false;
    }

    public boolean isBlackListed(String address) {
        return false;
    }

    public View getCustView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public boolean custEnable() {
        return false;
    }

    public void loadBlackListMap(Context context) {
    }
}
