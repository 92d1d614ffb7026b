package com.hihonor.uikit.hwedittext.widget;

/**
 * After the last digit, opens input again and hands the PIN to the view's PinEnteredListener.
 */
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
