// Stand-in for Honor's search service SDK: thrown when the search service could not store a sent file.
package com.hihonor.searchservice.common.exception;

public class ReceiveFileException extends RuntimeException {
    public ReceiveFileException(String message) {
        super(message);
    }
}
