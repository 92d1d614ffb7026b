/*
 * Parses an out-of-office settings response rooted at 1157 into an OofSettings object.
 * parseOofResponse descends into 1161 blocks, where a 1158 status is read and 1159 state blocks
 * supply the state, the start and end times and, through parseMessageReply, one of three reply
 * slots chosen by the reply-type tag. status starts at 258 and is replaced by any 1158 value.
 * replyParsed records whether any reply block was read, and buildResultBundle packs the settings
 * and a status into a Bundle after parsing.
 */
package com.android.exchange.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.eas.ExchangeContent$OofSettings;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser for out-of-office setting information.
 */
public class SettingsParserOutOfOffice extends Parser {
    private final boolean oofRequested;
    private ExchangeContent$OofSettings oofSettings;
    private int status;
    private boolean replyParsed;

    public SettingsParserOutOfOffice(InputStream inputStream, boolean oofRequested) throws IOException {
        super(inputStream);
        this.oofSettings = new ExchangeContent$OofSettings();
        // Kept when the response holds no 1158 status, which makes parseOofResponse return false.
        this.status = 258;
        this.replyParsed = false;
        this.oofRequested = oofRequested;
    }

    private void parseMessageReply(ExchangeContent$OofSettings oofSettings) throws IOException {
        int enabled = 0;
        String message = null;
        int bodyType = 0;
        // -1 means no reply-type tag was seen; the settings are then left unchanged and only a
        // warning is logged.
        int type = -1;
        while (this.nextTag(1165) != 3) {
            switch (this.tag) {
                case 1166:
                case 1167:
                case 1168:
                    // Only the tag id is kept, without reading a value; if several type tags
                    // appear, the last one chooses the slot.
                    type = this.tag;
                    break;
                case 1169:
                    enabled = this.getValueInt();
                    break;
                case 1170:
                    message = this.getValue();
                    break;
                case 1171:
                    // Any value other than HTML, and also a missing 1171 tag, gives body type 0.
                    bodyType = "HTML".equals(this.getValue()) ? 1 : 0;
                    break;
                default:
                    this.skipTag();
            }
        }

        if (!TextUtils.isEmpty(message)) {
            // Strips any run of trailing CRLF pairs, e.g. Away followed by two CRLF pairs becomes
            // Away; a lone trailing LF is kept.
            message = message.replaceAll("(\r\n)*$", "");
        }

        switch (type) {
            case 1166:
                oofSettings.internalReplyMessage = message;
                oofSettings.internalEnabled = enabled;
                oofSettings.internalBodyType = bodyType;
                break;
            case 1167:
                oofSettings.externalReplyMessage = message;
                oofSettings.externalEnabled = enabled;
                oofSettings.externalBodyType = bodyType;
                break;
            case 1168:
                oofSettings.externalUnknownReplyMessage = message;
                oofSettings.externalUnknownEnabled = enabled;
                oofSettings.externalUnknownBodyType = bodyType;
                break;
            default:
                LogUtils.w("SettingsParserOutOfOffice", "reply type in the response is undefined by exchange protocol");
                break;
        }
        // Set even when the type was undefined, so buildResultBundle counts any reply block as
        // parsed.
        this.replyParsed = true;
    }

    private void parseOofGet(ExchangeContent$OofSettings oofSettings) throws IOException {
        while (this.nextTag(1161) != 3) {
            if (this.tag == 1158) {
                this.status = this.getValueInt();
                // A status other than 1 stops reading the rest of this 1161 block.
                if (this.status != 1) {
                    this.handleUnexpectedStatus();
                    break;
                }
                continue;
            }
            if (this.tag == 1159) {
                this.parseOofState(oofSettings);
                continue;
            }
            this.skipTag();
        }
    }

    private void parseOofState(ExchangeContent$OofSettings oofSettings) throws IOException {
        while (this.nextTag(1159) != 3) {
            switch (this.tag) {
                case 1162:
                    oofSettings.oofState = this.getValueInt();
                    break;
                case 1163:
                    oofSettings.startTime = this.getValue();
                    break;
                case 1164:
                    oofSettings.endTime = this.getValue();
                    break;
                case 1165:
                    this.parseMessageReply(oofSettings);
                    break;
                default:
                    this.skipTag();
            }
        }
    }

    private void handleUnexpectedStatus() {
    }

    public boolean parseOofResponse() throws IOException {
        if (this.nextTag(0) != 1157) {
            throw new IOException();
        }
        while (this.nextTag(0) != 1) {
            if (this.tag == 1161) {
                this.parseOofGet(this.oofSettings);
                continue;
            }
            this.skipTag();
        }
        // True only when the last 1158 status read was 1.
        return this.status == 1;
    }

    public Bundle buildResultBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("oof_data", this.oofSettings);
        // When out-of-office data was requested but no reply block was parsed, 257 is reported in
        // place of the parsed status.
        bundle.putInt("oof_status", this.oofRequested && !this.replyParsed ? 257 : status);
        return bundle;
    }

    public int getStatus() {
        return this.status;
    }
}
