/*
 * Subclasses the base recipient adapter, passing null and zero to its constructor.
 */
package com.android.mail.compose;

import com.hihonor.mail.chips.BaseRecipientAdapter;

public class RecipientAdapter extends BaseRecipientAdapter {
    protected RecipientAdapter() {
        super(null, 0);
    }
}
