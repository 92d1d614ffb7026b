/*
 * Builds the text-format toolbar and applies formatting commands to whichever of two editable web
 * views has focus. Buttons route through onClick to a per-command method that calls the matching
 * web view method and sends an event report; the font-size spinner and the color button work
 * through a listener and the Callback. In the other direction, updateToolBarState takes a style
 * bit mask, a font size and an rgb() color string and mirrors them in button selection, spinner
 * position and color icon. Both web views and the callback must be set before the user touches the
 * menu.
 */
package com.hihonor.email.richeditor;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.hihonor.android.widget.Spinner;
import com.hihonor.darkmode.TextModeUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.compose.EditableWebView;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import java.util.Locale;

public class EditorTextFormatMenu extends RelativeLayout implements View.OnClickListener {
    /**
     * Point sizes the spinner positions stand for; findFontSizeIndex maps a size back to its
     * position and fontSizeIndex holds the current one.
     */
    private static final int[] fontSizes = new int[] {8, 10, 12, 14, 18, 24, 36};

    private HwImageView boldButton;
    private HwImageView italicButton;
    private HwImageView underlineButton;
    private HwImageView bulletButton;
    private HwImageView orderedListButton;
    private HwImageView rightIndentButton;
    private HwImageView leftIndentButton;
    private HwImageView alignLeftButton;
    private HwImageView alignCenterButton;
    private HwImageView alignRightButton;
    private HwImageView fontColorButton;
    private View fontColorContainer;
    private HwImageView borderView;
    private HwImageView cancelButton;

    private EditableWebView primaryWebView;
    private EditableWebView secondaryWebView;

    Callback callback;

    Spinner fontSizeSpinner;
    int fontSizeIndex = 2; // default: 12
    /**
     * Cleared by selectFontSize just before a programmatic setSelection and set back to true at
     * the end of every onItemSelected call, so the next user choice is applied again.
     */
    boolean fontSizeListenerEnabled = true;
    /**
     * Set by the first reportFontSizeChange call, which reports nothing; only later size changes
     * produce an event.
     */
    private boolean fontSizeInitialized = false;

    public EditorTextFormatMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the color string into a color int, then into a palette index, and shows that entry's
     * icon; the icon id is also kept as the view tag, which getFontColorIndex reads back.
     */
    private void updateFontColorIcon(String fontColor) {
        int colorIndex = parseFontColor(fontColor);
        colorIndex = findColorIndex(colorIndex);
        LogUtils.i("EditorTextFormatMenu", "updateToolBarState fontColor index: " + colorIndex);
        fontColorButton.setImageResource(ColorPalette.iconResources[colorIndex]);
        fontColorButton.setTag(ColorPalette.iconResources[colorIndex]);
    }

    /**
     * A fontSize of -1 keeps the current size. The spinner moves only when the index differs, and
     * the listener is disabled first so this programmatic change is not pushed back to the web
     * view. An unknown size falls back to index 2 (12).
     */
    private void selectFontSize (int fontSize) {
        if (fontSize == -1) {
            fontSize = fontSizes[fontSizeIndex];
        }
        int index = findFontSizeIndex(fontSize);
        if (index != fontSizeIndex) {
            fontSizeIndex = index;
            fontSizeListenerEnabled = false;
            fontSizeSpinner.setSelection(index);
        }
    }

    /**
     * Compares against each resolved palette color in order; any color outside the palette yields
     * the last index, 6.
     */
    private int findColorIndex(int fontColor) {
        int colorIndex = 0, count = ColorPalette.colorResources.length;
        for (; colorIndex < count; colorIndex++) {
            int color = getResources().getColor(ColorPalette.colorResources[colorIndex]);
            if (fontColor == color) {
                return colorIndex;
            }
        }
        return count - 1;
    }

    /**
     * Unknown sizes map to position 2, the 12 entry, matching the default fontSizeIndex; for
     * example 16 gives 2 and 18 gives 4.
     */
    private int findFontSizeIndex(int fontSize) {
        for (int i = 0, count = fontSizes.length; i < count; i++) {
            if (fontSize == fontSizes[i]) {
                return i;
            }
        }
        return 2;
    }

    private void initFontColorButton() {
        fontColorContainer = findViewById(R.id.ic_font_color_container);
        // Tapping the container rather than the icon asks the callback to show the palette, so the
        // callback has to be set before the first tap.
        fontColorContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onShowColorPalette(v, R.layout.color_container);
            }
        });
    }

    private void initFontSizeSpinner() {
        fontSizeSpinner = findViewById(R.id.font_size);
        String[] fontSizeArray = getResources().getStringArray(R.array.font_size_array);
        ArrayAdapter fontSizeAdapter = new ArrayAdapter(getContext(), R.layout.font_size_spinner_item,
                android.R.id.text1, fontSizeArray);
        fontSizeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        fontSizeSpinner.setAdapter(fontSizeAdapter);
        // Applied before the listener is attached, so it only shows the default position.
        fontSizeSpinner.setSelection(fontSizeIndex);
        // Resetting here means the first size passed to reportFontSizeChange after setup is not
        // reported.
        fontSizeInitialized = false;
        fontSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object object = fontSizeSpinner.getSelectedItem();
                if (object instanceof CharSequence) {
                    String selectedFontSizeStr = (String) object;
                    int selectedFontSize = HnUtils.parseIntOrDefault(selectedFontSizeStr, 12);
                    LogUtils.i("EditorTextFormatMenu", "onItemSelected fontSize: " + selectedFontSize + " pos: " + position);
                    // A cleared flag marks a programmatic selection from selectFontSize: the index
                    // is still tracked, but nothing is sent to the web view or reported.
                    if (fontSizeListenerEnabled) {
                        // Web views get the one-based position, not the point size: position 0 (8)
                        // sends 1 and position 6 (36) sends 7.
                        applyFontSize(position + 1);
                        reportFontSizeChange(selectedFontSize);
                    }
                    fontSizeIndex = position;
                }
                // Reset even when the item is not a CharSequence, so a skipped update never leaves
                // the listener blocked.
                fontSizeListenerEnabled = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Each apply method sends the command to each of the two web views that has focus and reports
     * once whether or not either had focus; alignment uses event 1143 with left 0, center 1 and
     * right 2.
     */
    private void applyCenterAlign() {
        if (primaryWebView.isFocused()) {
            primaryWebView.alignCenter();
        }
        if (secondaryWebView.isFocused()) {
            secondaryWebView.alignCenter();
        }
        EmailBigDataReport.reportFormatted(1143, "{textAlign:%d}", 1);
    }

    private void applyLeftAlign() {
        if (primaryWebView.isFocused()) {
            primaryWebView.alignLeft();
        }
        if (secondaryWebView.isFocused()) {
            secondaryWebView.alignLeft();
        }
        EmailBigDataReport.reportFormatted(1143, "{textAlign:%d}", 0);
    }

    private void applyRightAlign() {
        if (primaryWebView.isFocused()) {
            primaryWebView.alignRight();
        }
        if (secondaryWebView.isFocused()) {
            secondaryWebView.alignRight();
        }
        EmailBigDataReport.reportFormatted(1143, "{textAlign:%d}", 2);
    }

    private void applyBold() {
        if (primaryWebView.isFocused()) {
            primaryWebView.bold();
        }
        if (secondaryWebView.isFocused()) {
            secondaryWebView.bold();
        }
        EmailBigDataReport.reportEventCode(1138);
    }

    /**
     * Unlike the other apply methods this one reports nothing; the spinner listener reports
     * separately through reportFontSizeChange.
     */
    final void applyFontSize(int value) {
        if (primaryWebView.isFocused()) {
            primaryWebView.setFontSize2(value);
        }
        if (secondaryWebView.isFocused()) {
            secondaryWebView.setFontSize2(value);
        }
    }

    /**
     * Indent increase and decrease share event 1142 and are told apart by 1 and 0.
     */
    private void applyIndentIncrease() {
        if (primaryWebView.isFocused()) {
            primaryWebView.indent();
        }
        if (secondaryWebView.isFocused()) {
            secondaryWebView.indent();
        }
        EmailBigDataReport.reportFormatted(1142, "{textIndent:%d}", 1);
    }

    /**
     * Numbered and bullet lists share event 1144, with 1 for numbered and 0 for bullets.
     */
    private void applyOrderedList() {
        if (primaryWebView.isFocused()) {
            primaryWebView.insertNumberedList();
        }
        if (secondaryWebView.isFocused()) {
            secondaryWebView.insertNumberedList();
        }
        EmailBigDataReport.reportFormatted(1144, "{itemNumbered:%d}", 1);
    }

    private void applyUnorderedList() {
        if (primaryWebView.isFocused()) {
            primaryWebView.insertBulletList();
        }
        if (secondaryWebView.isFocused()) {
            secondaryWebView.insertBulletList();
        }
        EmailBigDataReport.reportFormatted(1144, "{itemNumbered:%d}", 0);
    }

    private void applyItalic() {
        if (primaryWebView.isFocused()) {
            primaryWebView.italic();
        }
        if (secondaryWebView.isFocused()) {
            secondaryWebView.italic();
        }
        EmailBigDataReport.reportEventCode(1139);
    }

    private void applyIndentDecrease() {
        if (primaryWebView.isFocused()) {
            primaryWebView.outdent();
        }
        if (secondaryWebView.isFocused()) {
            secondaryWebView.outdent();
        }
        EmailBigDataReport.reportFormatted(1142, "{textIndent:%d}", 0);
    }

    private void applyUnderline() {
        if (primaryWebView.isFocused()) {
            primaryWebView.underline();
        }
        if (secondaryWebView.isFocused()) {
            secondaryWebView.underline();
        }
        EmailBigDataReport.reportEventCode(1140);
    }

    private static final String PREFIX_RGB = "rgb(";

    /**
     * Accepts only strings starting with rgb( in any letter case and returns the last palette
     * color for anything else, including null, empty or hex input. Example: rgb(255, 0, 0) splits
     * into 255, 0 and 0; each component is turned into hex, passed through
     * TextModeUtils.formatHex, and the joined #-prefixed string goes to Color.parseColor.
     */
    private int parseFontColor(String fontColor) {
        Context context = getContext();
        int color = context.getColor(ColorPalette.colorResources[ColorPalette.colorResources.length - 1]);
        if (!TextUtils.isEmpty(fontColor) && fontColor.toLowerCase(Locale.ENGLISH).startsWith(PREFIX_RGB)) {
            String tmpFontColor = fontColor.toLowerCase(Locale.ENGLISH);
            int pos = tmpFontColor.indexOf(PREFIX_RGB);
            // Without a closing parenthesis the default color is returned unchanged.
            int end = tmpFontColor.indexOf(')', pos);
            if (end >= 0) {
                try {
                    String rgb = tmpFontColor.substring(pos + PREFIX_RGB.length(), end);
                    String[] values = rgb.split(",");
                    StringBuffer buffer = new StringBuffer(20);
                    buffer.append("#");
                    for (String value : values)
                        buffer.append(TextModeUtils.formatHex(Integer.toHexString(Integer.parseInt(value.trim()))));
                    LogUtils.i("EditorTextFormatMenu", "parseFontColor fontColor: " + buffer.toString());
                    color = Color.parseColor(buffer.toString());
                } catch (NumberFormatException e) {
                    LogUtils.w("EditorTextFormatMenu", "parseFontColor NumberFormatException: " + fontColor);
                }
            }
        }
        return color;
    }

    /**
     * The first call after initFontSizeSpinner only sets the flag; every later call sends event
     * 1145 with the point size, not the spinner position.
     */
    final void reportFontSizeChange(int value) {
        if (fontSizeInitialized) {
            EmailBigDataReport.reportFormatted(1145, "{textFontsize:%d}", value);
        } else {
            fontSizeInitialized = true;
        }
    }

    public void setSecondaryWebView(EditableWebView secondaryWebView) {
        this.secondaryWebView = secondaryWebView;
    }

    public void setPrimaryWebView(EditableWebView primaryWebView) {
        this.primaryWebView = primaryWebView;
    }

    /**
     * Hides the border view in landscape and shows it otherwise; onFinishInflate calls it once
     * after the view is found.
     */
    public void updateBorderVisibility() {
        boolean isLandscape = HnUtils.isOrientationLandscape(getContext().getResources());
        borderView.setVisibility(isLandscape ? GONE : VISIBLE);
    }

    /**
     * Stores the icon id as the tag too, so getFontColorIndex can recover the selected palette
     * index.
     */
    public void setFontColorIcon(int iconResId) {
        fontColorButton.setImageResource(iconResId);
        fontColorButton.setTag(iconResId);
    }

    public void updateToolBarState(int styleState, int fontSize, String fontColor) {
        // STYLE_BOLD(1), STYLE_ITALIC(4), STYLE_UNDERLINE(16), STYLE_ORDERED_LIST(64),
        // STYLE_UNORDERED_LIST(256), STYLE_ALIGN_LEFT(4096),
        // STYLE_ALIGN_CENTER(16384), STYLE_ALIGN_RIGHT(65536)
        LogUtils.i("EditorTextFormatMenu", "updateToolBarState flag: " + styleState + " fontSize: " + fontSize
                + " fontColor: " + fontColor);
        // Each flag is tested on its own, so several buttons can be selected at once; for example
        // 1 | 16 | 4096 = 4113 selects bold, underline and align left.
        boolean isBoldSelected = (styleState & 1) != 0;
        boldButton.setSelected(isBoldSelected);
        boolean isItalicSelected = (styleState & 4) != 0;
        italicButton.setSelected(isItalicSelected);
        boolean isUnderlineSelected = (styleState & 16) != 0;
        underlineButton.setSelected(isUnderlineSelected);
        boolean isOrderedListSelected = (styleState & 64) != 0;
        orderedListButton.setSelected(isOrderedListSelected);
        boolean isUnorderedListSelected = (styleState & 256) != 0;
        bulletButton.setSelected(isUnorderedListSelected);
        boolean isAlignLeftSelected = (styleState & 4096) != 0;
        alignLeftButton.setSelected(isAlignLeftSelected);
        boolean isAlignCenterSelected = (styleState & 16384) != 0;
        alignCenterButton.setSelected(isAlignCenterSelected);
        boolean isAlignRightSelected = (styleState & 65536) != 0;
        alignRightButton.setSelected(isAlignRightSelected);
        LogUtils.i("EditorTextFormatMenu", "updateToolBarState isBoldSelected: " + isBoldSelected
                + " isUnderlineSelected: " + isUnderlineSelected + " isItalicSelected: " + isItalicSelected
                + " isOrderedListSelected: " + isOrderedListSelected + " isUnorderedListSelected: "
                + isUnorderedListSelected + " isAlignLeftSelected: " + isAlignLeftSelected
                + " isAlignCenterSelected: " + isAlignCenterSelected + " isAlignRightSelected: " + isAlignRightSelected);
        // update font size
        selectFontSize(fontSize);
        // update font color
        updateFontColorIcon(fontColor);
    }

    /**
     * Maps the icon stored in the tag back to its palette index; with no integer tag, or an icon
     * outside the palette, it returns the last index, 6.
     */
    public int getFontColorIndex() {
        Object color = fontColorButton.getTag();
        if (color instanceof Integer) {
            int fontColorId = (int) color;
            for (int i = 0, count = ColorPalette.iconResources.length; i < count; i++) {
                if (fontColorId == ColorPalette.iconResources[i]) {
                    LogUtils.i("EditorTextFormatMenu", "fontColor selected index: " + i);
                    return i;
                }
            }
        }
        return ColorPalette.iconResources.length - 1;
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        // The right-indent button increases indent and the left-indent button decreases it; the
        // cancel button and the color container have their own listeners and never reach this
        // switch.
        switch (buttonId) {
            case R.id.ic_bold:
                applyBold();
                break;
            case R.id.ic_underline:
                applyUnderline();
                break;
            case R.id.ic_italic:
                applyItalic();
                break;
            case R.id.ic_bullet:
                applyUnorderedList();
                break;
            case R.id.ic_number:
                applyOrderedList();
                break;
            case R.id.ic_right_indent:
                applyIndentIncrease();
                break;
            case R.id.ic_left_indent:
                applyIndentDecrease();
                break;
            case R.id.ic_align_left:
                applyLeftAlign();
                break;
            case R.id.ic_center_aligned:
                applyCenterAlign();
                break;
            case R.id.ic_align_right:
                applyRightAlign();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        boldButton = findViewById(R.id.ic_bold);
        boldButton.setOnClickListener(this);
        italicButton = findViewById(R.id.ic_italic);
        italicButton.setOnClickListener(this);
        underlineButton = findViewById(R.id.ic_underline);
        underlineButton.setOnClickListener(this);
        bulletButton = findViewById(R.id.ic_bullet);
        bulletButton.setOnClickListener(this);
        orderedListButton = findViewById(R.id.ic_number);
        orderedListButton.setOnClickListener(this);
        rightIndentButton = findViewById(R.id.ic_right_indent);
        rightIndentButton.setOnClickListener(this);
        leftIndentButton = findViewById(R.id.ic_left_indent);
        leftIndentButton.setOnClickListener(this);
        alignLeftButton = findViewById(R.id.ic_align_left);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton = findViewById(R.id.ic_center_aligned);
        alignCenterButton.setOnClickListener(this);
        alignRightButton = findViewById(R.id.ic_align_right);
        alignRightButton.setOnClickListener(this);
        initFontSizeSpinner();
        initFontColorButton();
        fontColorButton = findViewById(R.id.font_color_bar);
        borderView = findViewById(R.id.text_format_border);
        // Picks the mirrored background when the device uses a right-to-left language.
        int layoutDirection = CommonHelper.isDeviceUsingRtlLanguage(getContext()) ? R.drawable.shield_bg_mirror
                : R.drawable.shield_bg;
        borderView.setImageResource(layoutDirection);
        updateBorderVisibility();
        cancelButton = findViewById(R.id.text_format_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu hides itself before notifying, and event 1146 is reported even when no
                // callback is set.
                setVisibility(GONE);
                if (callback != null) {
                    callback.onCancelClick();
                }
                EmailBigDataReport.reportEventCode(1146);
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onShowColorPalette(View v, int layoutResId);

        void onCancelClick();
    }
}
