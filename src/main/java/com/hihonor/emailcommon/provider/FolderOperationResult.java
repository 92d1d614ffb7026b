/*
 * Classifies server status codes: non-negative codes are success, -10005 and -10006 are non-fatal,
 * every other negative code is fatal, and -10001 marks a missing folder.
 */
package com.hihonor.emailcommon.provider;

/**
 * 该类用于服务端规范返回码的识别，进一步后台处理
 */
public class FolderOperationResult {
    private FolderOperationResult() {
    }
    public static boolean isFatalError(int status) {
        // non-negative code for success operation
        if (status >= 0) {
            return false;
        }

        switch (status) {
            case -10006:
            case -10005:
                return false;
            default:
                return true;
        }
    }
    public static boolean isFolderNotFound(int status) {
        return status == -10001;
    }
}
