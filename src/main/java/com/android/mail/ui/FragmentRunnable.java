package com.android.mail.ui;

import android.app.Fragment;

import com.android.baseutils.LogUtils;

/**
 * A runnable posted for a fragment: {@link #go()} runs only while the fragment is still added, so
 * work posted before the fragment went away is dropped.
 */
public abstract class FragmentRunnable implements Runnable {
    private final String opName;
    private final Fragment fragment;

    public FragmentRunnable(String opName, Fragment fragment) {
        this.opName = opName;
        this.fragment = fragment;
    }

    public abstract void go();

    @Override
    public void run() {
        if (fragment == null || !fragment.isAdded()) {
            LogUtils.i("FragmentRunnable", "Unable to run op='%s' b/c fragment is not attached: %s",
                    opName, fragment);
            return;
        }
        go();
    }
}
