/*
 * Shows a row of seven font-color choices and turns a tap into a selected color. Three parallel
 * arrays share one index: a menu view id, its color resource and its icon. A click finds the index
 * from the view id and marks only that view selected. It then converts the color resource to a
 * string through TextModeUtils and hands both the string and the icon to the Callback, which also
 * supplies the starting selection. setCallback must run before initSelectedState for anything to
 * be marked.
 */
package com.hihonor.email.richeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.hihonor.darkmode.TextModeUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;

import java.util.Locale;

public class ColorPalette extends LinearLayout {
    /**
     * Entry i here, in colorResources and in iconResources describes the same choice; all three
     * hold seven entries, so reordering one array requires reordering the others the same way.
     */
    static final int[] menuIds = new int[] {
            R.id.menu_color_red,
            R.id.menu_color_yellow,
            R.id.menu_color_green,
            R.id.menu_color_soft_blue,
            R.id.menu_color_blue,
            R.id.menu_color_purple,
            R.id.menu_color_black
    };
    static final int[] colorResources = new int[] {
            R.color.magic_color_8,
            R.color.magic_color_11,
            R.color.magic_color_4,
            R.color.magic_color_2,
            R.color.magic_color_1,
            R.color.magic_color_6,
            R.color.magic_primary_without_dark
    };
    static final int[] iconResources = new int[] {
            R.drawable.ic_font_color_red,
            R.drawable.ic_font_color_yellow,
            R.drawable.ic_font_color_green,
            R.drawable.ic_font_color_soft_blue,
            R.drawable.ic_font_color_blue,
            R.drawable.ic_font_color_purple,
            R.drawable.ic_font_color_black
    };

    Callback callback;

    public ColorPalette(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    final void notifyColorChanged(String fontColor) {
        if (callback != null) {
            callback.onTextColorSelected(fontColor);
        }
    }

    /**
     * Linear search over menuIds; an id that is not in the palette maps to the last index, 6, so
     * any click still resolves to a valid color.
     */
    final int findMenuIndex(int key) {
        for (int i = 0, count = menuIds.length; i < count; i++) {
            if (menuIds[i] == key) {
                return i;
            }
        }
        return menuIds.length - 1;
    }

    /**
     * Out-of-range indexes are ignored; otherwise every item is cleared first so that exactly one
     * stays selected.
     */
    final void updateSelection(int selectedIndex) {
        if (selectedIndex < 0 || selectedIndex >= menuIds.length) {
            return;
        }
        for (int i = 0, count = menuIds.length; i < count; i++) {
            findViewById(menuIds[i]).setSelected(false);
        }
        findViewById(menuIds[selectedIndex]).setSelected(true);
    }

    public void initSelectedState() {
        if (callback == null) {
            return;
        }
        int selected = callback.getSelectedIndex();
        LogUtils.i("ColorPalette", "initialSelectedState selectedIndex: " + selected);
        // Only sets the chosen view selected; unlike updateSelection it does not clear the other
        // items.
        findViewById(menuIds[selected]).setSelected(true);
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int colorIndex = findMenuIndex(id);
            updateSelection(colorIndex);
            Context context = getContext();
            String colorFormat = TextModeUtils.getColorString(context, colorResources[colorIndex]);
            notifyColorChanged(colorFormat);
            if (callback != null) {
                callback.onColorIconChanged(iconResources[colorIndex]);
            }
            // The report carries the resolved color as eight uppercase hex digits, with the locale
            // fixed so the digits stay ASCII; a color int of 0xFF000000 is sent as FF000000.
            EmailBigDataReport.reportFormatted(1141, "{textColor:%s}",
                    String.format(Locale.ENGLISH, "%08X", getContext().getColor(colorResources[colorIndex])));
        }
    };

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every palette item shares the one listener, which tells items apart by view id.
        for (int i = 0, count = menuIds.length; i < count; i++) {
            findViewById(menuIds[i]).setOnClickListener(clickListener);
        }
    }

    public interface Callback {
        void onTextColorSelected(String fontColor);

        int getSelectedIndex();

        void onColorIconChanged(int iconResId);
    }
}
