// Stand-in for Honor's UI kit HnPinEditText part PinCompleteRunnable: after the last digit, opens input again and
// hands the PIN to the view's PinEnteredListener.
package com.hihonor.uikit.hwedittext.widget;

class PinCompleteRunnable implements Runnable {
    private final HnPinEditText pinView;

    private final CharSequence pin;

    PinCompleteRunnable(HnPinEditText pinView, CharSequence pin) {
        this.pinView = pinView;
        this.pin = pin;
    }

    @Override
    public void run() {
        pinView.setInputEnabled(true);
        if (pinView.pinEnteredListener != null) {
            pinView.pinEnteredListener.onPinEntered(pin);
        }
    }
}
