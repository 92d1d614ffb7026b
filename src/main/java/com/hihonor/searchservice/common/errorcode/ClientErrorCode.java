/*
 * Enumerates error codes exchanged between client and server, each pairing a numeric code with an
 * English message read through getCode and getMessage. Success uses 0, common failures use 1000X,
 * search failures 1002X and data-transfer failures 1005X.
 */
package com.hihonor.searchservice.common.errorcode;

/**
 * client 和 server 的交互的错误码
 */
public enum ClientErrorCode {
    /**
     * <p>COMMON</p>
     * <p>100XX 公共 错误码的范围</p>
     */
    COMMON_CODE_0(0, "success"),
    COMMON_CODE_1(10001, "client version not match"),
    COMMON_CODE_2(10002, "invalid auth code"),

    /**
     * <p>SEARCH</p>
     */
    SEARCH_CODE_0(10020, "client connect to server failed"),
    SEARCH_CODE_1(10021, "invalid parameters"),
    SEARCH_CODE_2(10022, "search time out"),

    /**
     * <p>DATA TRANSMIT</p>
     */
    TRANSMIT_CODE_0(10050, "client connect to server failed"),
    TRANSMIT_CODE_1(10051, "invalid parameters"),
    TRANSMIT_CODE_2(10052, "invalid file format"),
    TRANSMIT_CODE_3(10053, "client hash algorithm exception"),
    TRANSMIT_CODE_4(10054, "client file read error"),
    TRANSMIT_CODE_5(10055, "client share memory write error"),
    TRANSMIT_CODE_6(10056, "server receive file error"),
    TRANSMIT_CODE_7(10057, "undefine error"),
    TRANSMIT_CODE_8(10058, "file size over flow");

    private final int code;

    private final String message;

    /**
     * Messages need not be unique: SEARCH_CODE_0 and TRANSMIT_CODE_0 share one text but have the
     * codes 10020 and 10050, so only the code tells them apart.
     */
    ClientErrorCode(int code, String message) {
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
