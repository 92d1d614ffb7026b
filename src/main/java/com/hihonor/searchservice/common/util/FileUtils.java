/*
 * Groups file extensions by document kind into private static sets: PDF, plain text, archives,
 * Word, Excel, PowerPoint and images, each written in lower case without a leading dot.
 */
package com.hihonor.searchservice.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 文件工具类
 *
 */
public final class FileUtils {
    private static final Set<String> pdfExtensions = new HashSet<>(Arrays.asList("pdf"));

    private static final Set<String> txtExtensions = new HashSet<>(Arrays.asList("txt"));

    private static final Set<String> archiveExtensions = new HashSet<>(
            Arrays.asList("rar", "zip", "7z"));

    private static final Set<String> docExtensions = new HashSet<>(Arrays.asList("doc", "docx"));

    private static final Set<String> excelExtensions = new HashSet<>(
            Arrays.asList("xls", "xlsx"));

    private static final Set<String> pptExtensions = new HashSet<>(Arrays.asList("ppt", "pptx"));

    /**
     * Both jpeg and jpg are listed so either spelling is present; String lookups in a HashSet are
     * case-sensitive, so an upper-case extension such as PNG is not a member.
     */
    private static final Set<String> imageExtensions =
            new HashSet<>(
                    Arrays.asList(
                            "png", "gif", "jpeg", "jpg", "bmp", "tif", "webp"));
}
