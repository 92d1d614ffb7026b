/*
 * Represents a file for indexing as a path, an access flag and, when access is false, the file's
 * bytes read eagerly during construction. IFile$DSerializer reads and writes the package-private
 * fields directly instead of going through getters.
 */
package com.hihonor.smartsearch.dev.index;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class IFile implements JsonSerializable {
    private static final long serialVersionUID = 0L;
    final String filePath;
    private final String uniqueFileName;
    final boolean isAccess;
    byte[] fileContent;

    public IFile(String filePath, boolean isAccess) {
        File file = new File(filePath);
        this.filePath = filePath;
        // The nanoTime prefix keeps names apart for two files with the same base name, giving
        // something like "123456_a.txt".
        this.uniqueFileName = System.nanoTime() + "_" + file.getName();
        this.isAccess = isAccess;
        // readBytes is overridable and runs inside this constructor, so an override in a subclass
        // runs before that subclass's own fields are initialised.
        if (!isAccess) {
            this.fileContent = this.readBytes(file);
        }
    }

    /**
     * Returns an empty array, not null, when the file is missing or reading fails; closing the
     * stream is attempted in finally in every case.
     */
    protected byte[] readBytes(File file) {
        if (!file.exists()) {
            DSLog.error("IFile", "file not exists");
            return new byte[0];
        }
        BufferedInputStream inputStream = null;
        byte[] content;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            content = new byte[inputStream.available()];
            inputStream.read(content);
        } catch (IOException e) {
            DSLog.error("IFile", "IOException");
            return new byte[0];
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DSLog.error("IFile", "get byte error!");
                }
            }
        }
        return content;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUniqueFileName() {
        return uniqueFileName;
    }

    public boolean isAccess() {
        return isAccess;
    }
}
