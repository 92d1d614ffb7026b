package com.hihonor.uikit.phone.hwdateandtimepicker.widget;

import android.app.Activity;

import com.hihonor.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog.OnButtonClickCallback;

/**
 * 自定义控件
 */
public class HwDateAndTimePickerDialog extends com.hihonor.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog {
    /**
     * 自定义控件构造方法
     * @param activity 自定义控件在布局文件中的Activity
     * @param year 年数
     * @param callback 点击事件
     */
    public HwDateAndTimePickerDialog(Activity activity, int year, OnButtonClickCallback callback) {
        // The year is passed to the parent unchanged; this class does no range check on it.
        super(activity, year, callback);
    }

    /**
     * 自定义控件的构造方法
     * @param activity Activity
     * @param callback 点击事件
     */
    public HwDateAndTimePickerDialog(Activity activity, OnButtonClickCallback callback) {
        // Forwards only the activity and callback; no year is supplied from this class.
        super(activity, callback);
    }
}
