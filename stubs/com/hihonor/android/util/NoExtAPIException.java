// Stand-in for Honor's platform API com.hihonor.android.util.NoExtAPIException: thrown by an
// extension API that the running platform does not provide.
package com.hihonor.android.util;

public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String message) {
        super(message);
    }
}
