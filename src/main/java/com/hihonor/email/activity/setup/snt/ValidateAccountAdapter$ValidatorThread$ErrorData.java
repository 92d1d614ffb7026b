/*
 * Result of one server settings check: the code from the checkSettings bundle, or -1 when the
 * protocol needed no check. It also holds the policy message built from unsupported policies,
 * which may be null.
 */
package com.hihonor.email.activity.setup.snt;

class ValidateAccountAdapter$ValidatorThread$ErrorData {
    final ValidateAccountAdapter$ValidatorThread thread;
    private int errorCode;
    private String errorMessage;

    ValidateAccountAdapter$ValidatorThread$ErrorData(ValidateAccountAdapter$ValidatorThread thread, int code, String message) {
        this.thread = thread;
        errorCode = code;
        errorMessage = message;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
