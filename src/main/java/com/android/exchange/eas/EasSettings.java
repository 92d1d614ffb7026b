/*
 * Sends one Settings request whose content is whatever writeCommonHeaders writes inside the
 * Settings element. It then reports whether SettingsParser accepted the answer. It is built from a
 * parent operation and run synchronously by sendDeviceSettings.
 */
package com.android.exchange.eas;

import com.android.baseutils.LogUtils;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.SettingsParser;
import com.android.exchange.adapter.Tags;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sends the device information (model, id, OS) to the server with the Settings command.
 */
public class EasSettings extends EasOperation {
    private static final String TAG = "EasSettings";

    public EasSettings(EasOperation parentOperation) {
        super(parentOperation);
    }

    /** Returns whether the server accepted the device information. */
    public boolean sendDeviceSettings() {
        final int result = performOperation();
        LogUtils.i(TAG, "sendDeviceSettings -> %d", result);
        // Any result other than RESULT_OK, whether from transport or parsing, yields false.
        return result == RESULT_OK;
    }

    @Override
    protected String getCommand() {
        return "Settings";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        final Serializer s = new Serializer();
        s.start(Tags.SETTINGS_SETTINGS);
        writeCommonHeaders(s);
        s.end().done();
        return createByteEntity(s);
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException {
        final InputStream in = response.getInputStream();
        if (in == null) {
            return RESULT_OTHER_FAILURE;
        }
        // A null body is a failure; otherwise the parser's boolean decides between RESULT_OK and
        // RESULT_OTHER_FAILURE.
        return new SettingsParser(in).parseSettingsResponse() ? RESULT_OK : RESULT_OTHER_FAILURE;
    }
}
