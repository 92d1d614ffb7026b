// Stand-in for Honor's UI kit PinEnteredListener: told when all digits of a PIN are entered in an HnPinEditText.
package com.hihonor.uikit.hwedittext.widget;

public interface PinEnteredListener {
    void onPinEntered(CharSequence pin);
}
