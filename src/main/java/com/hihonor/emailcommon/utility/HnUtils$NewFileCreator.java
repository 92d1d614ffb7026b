/*
 * Single-method file-creation interface plus a shared DEFAULT_CREATOR instance backed by
 * File.createNewFile.
 */
package com.hihonor.emailcommon.utility;

import java.io.File;
import java.io.IOException;

interface HnUtils$NewFileCreator {

    public abstract boolean createFile(File file) throws IOException;

    public static final HnUtils$NewFileCreator DEFAULT_CREATOR = new HnUtils$NewFileCreator$DefaultCreator();

}
