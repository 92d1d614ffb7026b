/*
 * Holds the editor toolbar of undo, redo, text and photo buttons and forwards taps to a Callback.
 * Undo and redo start disabled after inflation and are enabled from a state bit mask passed to
 * updateMenuState. The text button's selected flag is kept on the view itself and read back
 * through isTextSelected.
 */
package com.hihonor.email.richeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

public class EditorMainMenu extends LinearLayout implements View.OnClickListener {
    private HwImageView undoButton;
    private HwImageView redoButton;
    private HwImageView textButton;
    private HwImageView photoButton;

    private Callback callback;

    public EditorMainMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isTextSelected() {
        return textButton.isSelected();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setTextSelected(boolean selected) {
        textButton.setSelected(selected);
    }

    /**
     * Bit 0x400 enables undo and bit 0x800 enables redo; other bits are ignored. For example a
     * state of 0xC00 enables both, 0x400 enables only undo and 0 disables both.
     */
    public void updateMenuState(int state) {
        boolean canUndo = (state & 0x400) != 0;
        LogUtils.i("EditorMainMenu", "updateMenuState canUndo: " + canUndo);
        undoButton.setEnabled(canUndo);
        boolean canRedo = (state & 0x800) != 0;
        LogUtils.i("EditorMainMenu", "updateMenuState canRedo: " + canRedo);
        redoButton.setEnabled(canRedo);
    }

    @Override
    public void onClick(View v) {
        // Without a callback taps do nothing and nothing is reported.
        if (callback == null) {
            return;
        }
        int eventCode;
        int buttonId = v.getId();
        switch (buttonId) {
            case R.id.ic_undo:
                callback.onUndoClick();
                eventCode = 1136;
                break;
            case R.id.ic_redo:
                callback.onRedoClick();
                eventCode = 1137;
                break;
            case R.id.ic_text:
                callback.onTextClick();
                // The text button returns early, so it is the only handled button that sends no
                // event report.
                return;
            case R.id.ic_photo:
                callback.onPhotoClick();
                eventCode = 1147;
                break;
            default:
                return;
        }
        EmailBigDataReport.reportEventCode(eventCode);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        undoButton = findViewById(R.id.ic_undo);
        undoButton.setOnClickListener(this);
        // Both history buttons stay disabled until an updateMenuState call sets their bits.
        undoButton.setEnabled(false);
        redoButton = findViewById(R.id.ic_redo);
        redoButton.setEnabled(false);
        redoButton.setOnClickListener(this);
        textButton = findViewById(R.id.ic_text);
        textButton.setOnClickListener(this);
        photoButton = findViewById(R.id.ic_photo);
        photoButton.setOnClickListener(this);
    }

    public interface Callback {
        void onTextClick();

        void onUndoClick();

        void onRedoClick();

        void onPhotoClick();
    }
}
