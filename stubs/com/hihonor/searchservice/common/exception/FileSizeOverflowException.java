// Stand-in for Honor's search service SDK: thrown when a file to index is larger than the service takes.
package com.hihonor.searchservice.common.exception;

public class FileSizeOverflowException extends RuntimeException {
    public FileSizeOverflowException(String message) {
        super(message);
    }
}
