// Stand-in for Honor's UI kit HnPinEditText type PinType: the number of digits of a PIN.
package com.hihonor.uikit.hwedittext.widget;

public enum PinType {
    PIN_TYPE_FOUR,
    PIN_TYPE_SIX,
    PIN_TYPE_EIGHT
}
