/*
 * Converts between byte arrays and uppercase hexadecimal text. fromHexString checks the whole
 * string before it converts any of it, so invalid input gives null and never a partly filled
 * array, while toHexString can encode only a leading part of the array.
 */
package com.hihonor.emailcommon.encrypt;

import java.util.Locale;

public class HEX {
    private HEX() {
    }

    /**
     * Returns null for null, odd-length or non-hex input; lowercase digits are accepted because
     * the text is uppercased first, and "" gives an empty array.
     */
    public static byte[] fromHexString(String hex) {
        if (hex == null) {
            return null;
        }
        int length = hex.length();
        if (length % 2 != 0) {
            return null;
        }
        String upperCase = hex.toUpperCase(Locale.ENGLISH);
        int i = 0;
        while (i < length) {
            char charAt = upperCase.charAt(i);
            if (('0' <= charAt && charAt <= '9') || ('A' <= charAt && charAt <= 'F')) {
                i++;
            } else {
                return null;
            }
        }
        byte[] bytes = new byte[(length / 2)];
        byte[] pair = new byte[2];
        int index = 0;
        for (int j = 0; j < bytes.length; j++) {
            int next = index + 1;
            pair[0] = (byte) upperCase.charAt(index);
            index = next + 1;
            pair[1] = (byte) upperCase.charAt(next);
            for (int k = 0; k < pair.length; k++) {
                // ASCII 'A'..'F' is 65..70, so subtracting 55 gives 10..15; digits minus 48 give
                // 0..9.
                if (65 <= pair[k] && pair[k] <= 70) {
                    pair[k] = (byte) (pair[k] - 55);
                } else {
                    pair[k] = (byte) (pair[k] - 48);
                }
            }
            // High digit first: "3F" gives 3 << 4 | 15 = 63.
            bytes[j] = (byte) ((pair[0] << 4) | pair[1]);
        }
        return bytes;
    }

    /**
     * Returns null for a null array; otherwise two uppercase digits per byte, e.g. {10, -1} gives
     * "0AFF".
     */
    public static String toHexString(byte[] bytes, int count) {
        StringBuffer stringBuffer = new StringBuffer();
        if (bytes == null) {
            return null;
        }
        // A count of zero or less, or one past the array's length, means the whole array.
        if (count <= 0 || count > bytes.length) {
            count = bytes.length;
        }
        for (int i = 0; i < count; i++) {
            String hexString = Integer.toHexString(bytes[i] & 255);
            if (hexString.length() == 1) {
                hexString = '0' + hexString;
            }
            stringBuffer.append(hexString.toUpperCase(Locale.ENGLISH));
        }
        return stringBuffer.toString();
    }
}
