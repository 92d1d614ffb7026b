/*
 * Default file creator that delegates to File.createNewFile, which returns false when the file
 * already exists.
 */
package com.hihonor.emailcommon.utility;

import java.io.File;
import java.io.IOException;

class HnUtils$NewFileCreator$DefaultCreator implements HnUtils.NewFileCreator {
        @Override
        public boolean createFile(File file) throws IOException {
            return file.createNewFile();
        }
}
