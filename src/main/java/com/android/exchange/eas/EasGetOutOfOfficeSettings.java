/*
 * Reads the account's out-of-office settings with a Settings command. The request carries only the
 * wanted body type, as a string from EasSetOutOfOfficeSettings.getBodyTypeString. parseResponse
 * fills oofSettings through SettingsParserOutOfOffice, and callers read it with getOofSettings
 * after the operation has run. The result is 1 on a successful parse and -99 for a non-200 status,
 * a reported parse failure or an IOException.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.SettingsParserOutOfOffice;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class EasGetOutOfOfficeSettings extends EasOperation {
    /**
     * Body type chosen by the caller; it is converted to its string form only when the request is
     * built.
     */
    private int bodyType;
    /**
     * Stays null until a 200 response gets through parseOofResponse and buildResultBundle without
     * throwing.
     */
    private Bundle oofSettings;

    public EasGetOutOfOfficeSettings(Context context, Account account, int bodyType) {
        super(context, account);
        this.bodyType = bodyType;
    }

    public Bundle getOofSettings() {
        return this.oofSettings;
    }

    @Override
    protected String getCommand() {
        return "Settings";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        Serializer s = new Serializer();
        s.start(1157);
        s.start(1161);
        s.start(1159);
        // The body type is the innermost element; the three ends close 1159, 1161 and 1157 in that
        // order.
        s.data(1171, EasSetOutOfOfficeSettings.getBodyTypeString(this.bodyType));
        s.end();
        s.end();
        s.end();
        s.done();
        return createByteEntity(s);
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException {
        int code = response.getStatus();
        if (code == 200) {
            InputStream in = response.getInputStream();
            // The parser is created before the null check on the stream; the checks below only
            // guard close.
            SettingsParserOutOfOffice p = new SettingsParserOutOfOffice(in, true);
            int result;
            try {
                boolean success = p.parseOofResponse();
                // The bundle is stored even when success is false, so callers can get settings
                // alongside a -99 result.
                this.oofSettings = p.buildResultBundle();
                if (success) {
                    result = 1;
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            LogUtils.e("EasGetOutOfOfficeSettings", "Failed to Close EasResponse in getOofSettings");
                        }
                    }
                } else {
                    LogUtils.e("EasGetOutOfOfficeSettings", "Failure to parse OOF Get Result");
                    result = -99;
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            LogUtils.e("EasGetOutOfOfficeSettings", "Failed to Close EasResponse in getOofSettings");
                        }
                    }
                }
            } catch (IOException e) {
                LogUtils.e("EasGetOutOfOfficeSettings", "IOException while getting off setting");
                result = -99;
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException closeError) {
                        LogUtils.e("EasGetOutOfOfficeSettings", "Failed to Close EasResponse in getOofSettings");
                    }
                }
            } catch (Throwable t) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException closeError) {
                        LogUtils.e("EasGetOutOfOfficeSettings", "Failed to Close EasResponse in getOofSettings");
                    }
                }
                throw t;
            }
            return result;
        } else {
            // A non-200 status returns -99 without reading the body.
            LogUtils.d("EasGetOutOfOfficeSettings", "Failure to parse OOF Get Result %d", Integer.valueOf(code));
            return -99;
        }
    }
}
