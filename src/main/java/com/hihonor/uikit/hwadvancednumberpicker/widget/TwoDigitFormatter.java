/*
 * Reuses one StringBuilder-backed Formatter to render values with %02d in the English locale. For
 * example, 7 gives "07", 123 gives "123" and -5 gives "-5".
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import com.hihonor.uikit.hwadvancednumberpicker.utils.HwFormatter;

import java.util.Formatter;
import java.util.Locale;

/**
 * Formats a value as a zero-padded two-digit number.
 *
 */
class TwoDigitFormatter implements HwFormatter {
    final StringBuilder builder = new StringBuilder(10);
    final Formatter formatter = new Formatter(builder, Locale.ENGLISH);
    final Object[] formatArgs = new Object[1];

    @Override
    public String format(int value) {
        formatArgs[0] = value;
        // Without this reset, formatter.toString() would return every earlier result joined
        // together.
        builder.delete(0, builder.length());
        formatter.format("%02d", formatArgs); //两位整数
        return formatter.toString();
    }
}
