// Stand-in for Honor's search service SDK: thrown when no connection to the search service could be made.
package com.hihonor.searchservice.common.exception;

public class ConnectFailException extends RuntimeException {
    public ConnectFailException(String message) {
        super(message);
    }
}
