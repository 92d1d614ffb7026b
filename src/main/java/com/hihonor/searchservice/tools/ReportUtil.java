/*
 * Keeps a millisecond-precision timestamp format and a map from two package names to short app
 * aliases.
 */
package com.hihonor.searchservice.tools;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ReportUtil {
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Double-brace initialization: an anonymous HashMap subclass adds these entries in its
     * instance initializer.
     */
    private static final Map<String, String> appAliases =
            new HashMap<String, String>() {
                {
                    put("com.hihonor.notepad", "notepad");
                    put("com.hihonor.photos", "gallery");
                }
            };
}
