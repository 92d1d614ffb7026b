package com.android.smime;

/**
 * This enum describes the different types of errors that can occur during tasks.
 */
public enum TaskError {
    /**
     * Each constant wraps the TaskErrorCode of the same name plus _CODE. SUCCESS_CODE has no error
     * constant here.
     */
    GENERIC_ERROR(TaskErrorCode.GENERIC_ERROR_CODE, "Generic exception."),
    PRIV_KEY_ERROR(TaskErrorCode.PRIV_KEY_ERROR_CODE, "There was a problem with a private key."),
    PUB_KEY_ERROR(TaskErrorCode.PUB_KEY_ERROR_CODE, "There was a problem with a certificate."),
    VERIFY_ERROR(TaskErrorCode.VERIFY_ERROR_CODE, "Signature not verified."),
    CMS_ERROR(TaskErrorCode.CMS_ERROR_CODE, "CMS exception while working with content."),
    SIGN_ERROR(TaskErrorCode.SIGN_ERROR_CODE, "Sign failed."),
    PUB_KEY_EXPIRED(TaskErrorCode.PUB_KEY_EXPIRED_CODE, "Certificate expired."),
    INVALID_PARAMS_ERROR(TaskErrorCode.INVALID_PARAMS_ERROR_CODE, "Invalid parameters."),
    PUB_KEY_NOTVALID_YET(TaskErrorCode.PUB_KEY_NOTVALID_YET_CODE, "Certificate not valid yet.");

    private TaskErrorCode code;
    private String description;

    TaskError(TaskErrorCode code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Gets the human readable description of this error.
     *
     * @return Human readable description of this error.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Joins the code name and the description, e.g. "VERIFY_ERROR_CODE: Signature not verified."
     */
    @Override
    public String toString() {
        return code.toString() + ": " + description;
    }
}
