package com.hihonor.mail.ui.vip;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;

import com.android.emailcommon.mail.Address;
import com.hihonor.mail.chips.ChipsEditText;

/**
 * The address field of the VIP dialog: one address, typed or picked from the suggestions.
 */
public class VipChipsEditText extends ChipsEditText {
    public VipChipsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The address in the field (with its name when one was given), or null when it is empty. */
    public Address getVipAddress() {
        String text = getText() == null ? "" : getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        if (tokens.length == 0 || TextUtils.isEmpty(tokens[0].getAddress())) {
            return new Address(text);
        }
        return new Address(tokens[0].getAddress(), tokens[0].getName());
    }
}
