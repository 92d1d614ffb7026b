// Stand-in for Honor's search service SDK: thrown when the search service refused the caller.
package com.hihonor.searchservice.common.exception;

public class PermissionException extends RuntimeException {
    public PermissionException(String message) {
        super(message);
    }
}
