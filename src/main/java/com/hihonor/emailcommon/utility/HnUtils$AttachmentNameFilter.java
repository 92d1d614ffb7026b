/*
 * File-name filter that accepts only entries whose name starts with the stored prefix; the
 * directory argument is ignored.
 */
package com.hihonor.emailcommon.utility;

import java.io.File;
import java.io.FilenameFilter;

class HnUtils$AttachmentNameFilter implements FilenameFilter {

    String prefix;

    public HnUtils$AttachmentNameFilter(String s) {
        prefix = s;
    }

    @Override
    public boolean accept(File file, String s) {
        return s.startsWith(prefix);
    }
}
