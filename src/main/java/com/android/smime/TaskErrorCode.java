package com.android.smime;

/**
 * The error codes for tasks.
 */
public enum TaskErrorCode {
    //Things went ok
    SUCCESS_CODE,
    //other failures
    GENERIC_ERROR_CODE,
    /**
     * These and GENERIC_ERROR_CODE each back the TaskError named without _CODE.
     */
    PRIV_KEY_ERROR_CODE,
    PUB_KEY_ERROR_CODE,
    VERIFY_ERROR_CODE,
    CMS_ERROR_CODE,
    SIGN_ERROR_CODE,
    PUB_KEY_EXPIRED_CODE,
    INVALID_PARAMS_ERROR_CODE,
    PUB_KEY_NOTVALID_YET_CODE
}
