/*
 * Empty implementation of ModuleInterface whose lifecycle hooks do nothing, for modules to
 * override.
 */
package com.hihonor.work.activity;

import android.os.Bundle;

/**
 * 模块接口的默认实现。
 *
 */
public class ModuleTemplate implements ModuleInterface {
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onVisibilityChanged(boolean visibility) {
    }
}
