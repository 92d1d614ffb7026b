/*
 * Enumerates server-side error codes, each pairing a numeric code with a message available through
 * getCode and getMessage. Values are grouped by hundreds: 0 for success, 101XX for authority,
 * 102XX for configuration, 103XX for internal errors, 104XX for transfer, 110XX for cross-device
 * and 120XX for client-cloud sync.
 */
package com.hihonor.searchservice.common.errorcode;

/**
 * server 错误码
 */
public enum ServerErrorCode {

    /**
     * <p>COMMON</p>
     */
    SUCCESS(0, "success"),

    /**
     * <p>权限异常</p>
     * <p>101XX 错误码的范围</p>
     */
    AUTHORITY_CODE_0(10100, "auth fail"),

    /**
     * <p>102XX 错误码的范围</p>
     */
    CONFIGURATION_CODE_0(10200, "server return result is null"),

    /**
     * <p>服务内部错误</p>
     * <p>103XX 错误码的范围</p>
     */
    CONTEXT_CODE_0(10300, ""),

    /**
     * <p>DATA TRANSMIT IN SERVER</p>
     * <p>104XX 数据传输的错误码的范围</p>
     */
    TRANSMIT_CODE_0(10400, "server file write error"),
    TRANSMIT_CODE_1(10401, "server share memory read error"),
    TRANSMIT_CODE_2(10402, "server hash algorithm exception"),
    TRANSMIT_CODE_3(10403, "server file hash compare failed"),
    TRANSMIT_CODE_4(10404, "server not support file type"),
    TRANSMIT_CODE_5(10405, "server file not exist"),
    TRANSMIT_CODE_6(10406, "server insert db error"),
    /**
     * Takes 10499, the top of the 104XX transfer range, for transfer errors that the listed codes
     * do not cover.
     */
    TRANSMIT_OTHER(10499, "undefine error"),

    /**
     * <p>CROSS DEVICE MODULE ERROR</p>
     * <p>110XX 错误码的范围</p>
     */
    CROSS_DEVICE_CODE_0(11000, "discovery another device fail"),
    CROSS_DEVICE_CODE_1(11001, "connect to another device fail"),

    /**
     * <p>CLIENT CLOUD SYNC MODULE ERROR</p>
     * <p>120XX 端云资源同步错误码的范围</p>
     */
    CLIENT_CLOUD_SYNC_CODE_0(12000, "");

    private final int code;

    private final String message;

    /**
     * Takes a boxed Integer that is unboxed into the int field, so a null code would throw
     * NullPointerException; every constant here passes a literal.
     */
    ServerErrorCode(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
