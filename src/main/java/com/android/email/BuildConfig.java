package com.android.email;

public final class BuildConfig {
}
