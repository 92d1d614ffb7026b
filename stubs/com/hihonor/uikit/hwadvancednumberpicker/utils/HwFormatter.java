// Stand-in for Honor's UI kit HwFormatter: turns a number picker's value into the text it shows.
package com.hihonor.uikit.hwadvancednumberpicker.utils;

public interface HwFormatter {
    String format(int value);
}
