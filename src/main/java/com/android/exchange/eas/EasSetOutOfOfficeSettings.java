/*
 * Writes a Settings request that sets the out-of-office state, an optional time window and one
 * message block per audience. The blocks go in a fixed order: internal, known external, then
 * unknown external senders. parseResponse returns the status read by SettingsParserOutOfOffice, or
 * RESULT_OTHER_FAILURE when there is no body or parsing fails.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.provider.Account;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.SettingsParserOutOfOffice;
import com.android.exchange.adapter.Tags;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sets the out-of-office state and replies (Settings/Oof/Set).
 */
public class EasSetOutOfOfficeSettings extends EasOperation {
    /**
     * Tag value formed from Tags.SETTINGS shifted left six bits with 0x08 in the low bits; it
     * wraps the state and messages inside Oof.
     */
    private static final int SETTINGS_GET_SET = (Tags.SETTINGS << 6) | 0x08;

    private final ExchangeContent$OofSettings settings;

    public EasSetOutOfOfficeSettings(Context context, Account account, ExchangeContent$OofSettings settings) {
        super(context, account);
        this.settings = settings;
    }

    /** The BodyType value for a body type: 2 is HTML, anything else text. */
    public static String getBodyTypeString(int bodyType) {
        return bodyType == 2 ? "HTML" : "Text";
    }

    @Override
    protected String getCommand() {
        return "Settings";
    }

    /**
     * Writes one OofMessage block: the audience tag as an empty element, then Enabled. The reply
     * and body type follow only when enabled is 1 and a reply exists, so enabled 0 sends just the
     * flag.
     */
    private static void writeMessage(Serializer s, int appliesTo, int enabled, String reply,
            int bodyType) throws IOException {
        s.start(Tags.SETTINGS_OOF_MESSAGE).tag(appliesTo);
        s.data(Tags.SETTINGS_ENABLED, Integer.toString(enabled));
        if (enabled == 1 && reply != null) {
            s.data(Tags.SETTINGS_REPLY_MESSAGE, reply);
            s.data(Tags.SETTINGS_BODY_TYPE, getBodyTypeString(bodyType));
        }
        s.end();
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        final Serializer s = new Serializer();
        s.start(Tags.SETTINGS_SETTINGS).start(Tags.SETTINGS_OOF).start(SETTINGS_GET_SET);
        s.data(Tags.SETTINGS_OOF_STATE, Integer.toString(settings.oofState));
        // Start and end times go out only for state 2; any other state is sent alone.
        if (settings.oofState == 2) {
            s.data(Tags.SETTINGS_START_TIME, settings.startTime);
            s.data(Tags.SETTINGS_END_TIME, settings.endTime);
        }
        writeMessage(s, Tags.SETTINGS_APPLIES_TO_INTERNAL, settings.internalEnabled,
                settings.internalReplyMessage, settings.internalBodyType);
        writeMessage(s, Tags.SETTINGS_APPLIES_TO_EXTERNAL_KNOWN, settings.externalEnabled,
                settings.externalReplyMessage, settings.externalBodyType);
        writeMessage(s, Tags.SETTINGS_APPLIES_TO_EXTERNAL_UNKNOWN, settings.externalUnknownEnabled,
                settings.externalUnknownReplyMessage, settings.externalUnknownBodyType);
        // Closes the three open elements in reverse order: the get/set element, Oof, then
        // Settings.
        s.end().end().end().done();
        return createByteEntity(s);
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException {
        final InputStream in = response.getInputStream();
        if (in == null) {
            return RESULT_OTHER_FAILURE;
        }
        // The server's status (1 when the settings were taken), as the settings screen reads it.
        final SettingsParserOutOfOffice parser = new SettingsParserOutOfOffice(in, false);
        return parser.parseOofResponse() ? parser.getStatus() : RESULT_OTHER_FAILURE;
    }
}
