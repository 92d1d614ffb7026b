/*
 * Runnable that warms up shared state: it touches the accounts projection, initialises typefaces,
 * checks the font directory and obtains the bidi formatter. It then logs the elapsed milliseconds
 * together with the formatter and the projection size.
 */
package com.hihonor.emailcommon.utility;

import android.text.BidiFormatter;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.UIProvider;

class HnUtils$InitStaticVarsTask implements Runnable {

    @Override
    public void run() {
        long l = System.currentTimeMillis();
        // Reading this static array forces UIProvider's class initialisation; its length is only
        // logged.
        String as[] = UIProvider.ACCOUNTS_PROJECTION;
        HnUtils.initTypeFaces();
        HnUtils.checkFontDirectory();
        BidiFormatter formatter = HnUtils.getBidiFormatter();
        LogUtils.d(
                "HnUtils",
                (new StringBuilder())
                        .append("initStaticVarsAsync->run:consuming:")
                        .append(System.currentTimeMillis() - l)
                        .append("ms; ")
                        .append("bidiFormatter:")
                        .append(formatter)
                        .append(";accountsProjSize:")
                        .append(as.length)
                        .toString());
    }
}
