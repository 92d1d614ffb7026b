package com.android.email.activity;

import com.hihonor.work.activity.AllInOneActivity;

/**
 * 欢迎页
 */
public class Welcome extends AllInOneActivity {
}
