/*
 * Customizes a platform EditTextPreference so its dialog shows a styled EditText. The constructors
 * that take attributes style the field once (background, text size, gravity, IME flag and cursor).
 * The dialog hook places the field into a layout container, and showing the dialog moves focus
 * into it.
 */
package com.hihonor.mail.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnEditTextPreference extends EditTextPreference {

    public HnEditTextPreference(Context context) {
        this(context, null);
    }

    public HnEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        styleEditText();
    }

    public HnEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        styleEditText();
    }

    /**
     * Works on the EditText the superclass already owns, so it must run after super(...). The
     * one-argument constructor reaches it through the two-argument one.
     */
    private void styleEditText() {
        EditText editText = getEditText();
        // 初始化自定义样式
        int mBackgroundId = getContext().getResources().
                getIdentifier("edit_text_linear_magic", "drawable", "androidhnext");
        // The background id is resolved by name from another package at runtime, not taken from
        // this app's R class.
        editText.setBackground(getContext().getDrawable(mBackgroundId));

        int magicTextAppearanceAttrId = 33620200;
        int magicTextBody1SizeId = R.dimen.magic_text_size_body1; // 默认值
        // Looks up the theme attribute and falls back to this app's body1 dimension when it can't
        // be resolved.
        int textSizeResId = HnUtils.getAttrResId(getContext(), magicTextAppearanceAttrId, magicTextBody1SizeId);

        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        editText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimensionPixelSize(textSizeResId)

        );
        // 设置文字垂直居中
        editText.setGravity(Gravity.CENTER_VERTICAL);
        // 不使用全屏输入界面
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // 设置自定义光标
        editText.setTextCursorDrawable(R.drawable.hwedittext_cursor);
    }

    @Override // 重写方法来添加视图
    protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
        // 找到容器
        ViewGroup container = dialogView.findViewById(R.id.edittext_container);
        // The superclass placement isn't used, so without the container the field never joins the
        // dialog. The -1 and -2 are match-parent width and wrap-content height.
        if (container != null) {
            // 将编辑框添加到容器中
            container.addView(editText, -1, -2);
        }
    }

    @Override // 重写方法以在 Dialog 显示之后聚焦编辑框
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // 请求输入框焦点
        EditText editText = getEditText();
        // Runs after super has built and shown the dialog, so the field is already attached to it.
        editText.requestFocus();
    }
}
