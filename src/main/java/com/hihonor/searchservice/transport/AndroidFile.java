/*
 * IFile subclass whose readBytes returns an empty array, so a file built with isAccess false holds
 * no content.
 */
package com.hihonor.searchservice.transport;

import com.hihonor.smartsearch.dev.index.IFile;

import java.io.File;

public class AndroidFile extends IFile {
    private static final long serialVersionUID = 0L;

    @Override
    protected byte[] readBytes(File file) {
        return new byte[0];
    }

    protected AndroidFile(String filePath, boolean isAccess) {
        super(filePath, isAccess);
    }
}
