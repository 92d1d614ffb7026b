/*
 * Drives repeated stepping. Each run performs one auto step, then reposts itself on the picker
 * after 100 ms while running is true, or removes any pending copy once it is false.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

/**
 * Repeats the picker's step every 100 ms while running.
 *
 */
class AutoRepeatRunnable implements Runnable {
    final HwAdvancedNumberPicker picker;
    private boolean running;

    AutoRepeatRunnable(HwAdvancedNumberPicker picker, boolean running) {
        this.picker = picker;
        this.running = running;
    }

    /**
     * Clearing the flag stops the loop after the next run, which still performs one final step.
     */
    final void setRunning(boolean autoRepeat) {
        this.running = autoRepeat;
    }

    @Override
    public void run() {
        picker.performAutoStep();
        if (running) {
            picker.postDelayed(this, 100L);
        } else {
            picker.removeCallbacks(this);
        }
    }
}
