// Stand-in for Honor's UI kit widget HwEditText: an EditText.
package com.hihonor.uikit.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.hihonor.uikit.hwunifiedinteract.widget.HwKeyEventDetector;

/**
 * An EditText that builds an HwKeyEventDetector in each constructor through an overridable factory
 * and can turn off its copy menus.
 */
public class HwEditText extends EditText {
    private HwKeyEventDetector mKeyEventDetector;

    public HwEditText(Context context) {
        super(context);
        mKeyEventDetector = createKeyEventDetector();
    }

    public HwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mKeyEventDetector = createKeyEventDetector();
    }

    public HwEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mKeyEventDetector = createKeyEventDetector();
    }

    /** Makes the detector for key events on this view. */
    protected HwKeyEventDetector createKeyEventDetector() {
        return new HwKeyEventDetector(getContext());
    }

    /** The widget's name: its class name. */
    public String getHonorWidgetName() {
        return HwEditText.class.getName();
    }

    /** Stops the text from being selected, copied or cut (for passwords and codes). */
    public void setDisableCopy() {
        ActionMode.Callback refuse = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        // Returning false from onCreateActionMode keeps both menus from opening.
        setCustomSelectionActionModeCallback(refuse);
        setCustomInsertionActionModeCallback(refuse);
        setLongClickable(false);
        setTextIsSelectable(false);
    }
}
