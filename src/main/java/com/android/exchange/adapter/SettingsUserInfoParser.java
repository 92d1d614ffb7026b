/*
 * Collects SMTP addresses from a settings user-information response into a Bundle that getUserInfo
 * returns. parseUserInfoResponse requires a 1157 root and sets success from a top-level 1158
 * status of 1. It also descends through 1181, 1159 and 1188 blocks to parseSmtpAddresses, which
 * stores 1183 values under smtpAddress and 1187 values under primarySmtpAddress.
 */
package com.android.exchange.adapter;

import android.os.Bundle;

import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

public class SettingsUserInfoParser extends Parser {
    /**
     * Later values overwrite earlier ones under the same key, so with several addresses only the
     * last of each kind remains.
     */
    Bundle userInfo = new Bundle();

    public SettingsUserInfoParser(InputStream in) throws IOException {
        super(in);
    }

    private void parseSmtpAddresses() throws IOException {
        while (this.nextTag(1189) != 3) {
            while (this.nextTag(1182) != 3) {
                String primarySmtpAddress;
                if (tag == 1183) {
                    primarySmtpAddress = this.getValue();
                    userInfo.putString("smtpAddress", primarySmtpAddress);
                }
                if (tag == 1187) {
                    primarySmtpAddress = this.getValue();
                    userInfo.putString("primarySmtpAddress", primarySmtpAddress);
                }
            }
        }
    }

    private void parseUserInformation() throws IOException {
        while (this.nextTag(1181) != 3) {
            LogUtils.i("Exchange SettingsParserUserInfo ","parseUserInformation= %d", this.tag);
            if (this.tag == 1159) {
                this.parseUserInfoGroup();
                continue;
            }
            this.skipTag();
        }
    }

    private void parseUserInfoGroup() throws IOException {
        while (this.nextTag(1159) != 3) {
            while (this.nextTag(1188) != 3) {
                this.parseSmtpAddresses();
            }
        }
    }

    public Bundle getUserInfo() {
        return this.userInfo;
    }

    public boolean parseUserInfoResponse() throws IOException {
        // Stays false when no top-level 1158 tag appears; the bundle is filled whatever the status
        // is.
        boolean success = false;
        if (this.nextTag(0) != 1157) {
            throw new IOException();
        }
        while (this.nextTag(0) != 1) {
            if (tag == 1158) {
                success = this.getValueInt() == 1;
                continue;
            }
            if (tag == 1181) {
                this.parseUserInformation();
                continue;
            }
            this.skipTag();
        }
        return success;
    }
}
