/*
 * Extracts a zip read from a content Uri into a local directory, and builds a zip from a local
 * file tree plus content Uris. unzipFiles empties the target, then passes each entry through
 * resolveEntryFile, which rejects paths outside the target, and through writeStreamToFile. A
 * running byte total is carried through every file entry, so the size and entry-count caps apply
 * to the whole archive. zipFiles opens one ZipOutputStream and fills it first with the local tree
 * (zipFileOrDir, zipDirectory, zipFileEntry), then with attachment and inline Uris (zipUriMap,
 * zipUri); all of these write through writeZipEntry. Errors are logged, not thrown.
 */
package com.hihonor.emailcommon.utility;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * the number of the copy file content, unit byte, max 100M
     */
    private static final int MAX_COPY_SIZE = 100 * 1024 * 1024;

    /**
     * the max count of zip file
     */
    private static final int MAX_COPY_COUNT = 1024;

    /**
     * Only static helpers live here; the private constructor prevents instances.
     */
    private FileUtils() {
    }

    /**
     * Deletes a directory's contents depth first. Subdirectories are removed with everything in
     * them, and isDeleteFile decides only whether the top directory itself is removed. A plain
     * file passed here is left untouched, because only the directory branch does anything.
     */
    public static void deleteRecursively(File file, boolean isDeleteFile) {
        if (file == null) {
            return;
        }

        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            for (File temp : fileList) {
                if (temp.isDirectory()) {
                    deleteRecursively(temp, true);
                } else {
                    deleteFile(temp);
                }
            }

            if (isDeleteFile) {
                // The top directory is removed last, since a directory can only be deleted once it
                // is empty.
                deleteFile(file);
            }
        }
    }

    /**
     * Deletes one file or empty directory if it exists. A failed delete is logged and otherwise
     * ignored, so callers get no result.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }
        if (file.exists()) {
            boolean deleteResult = file.delete();
            if (!deleteResult) {
                LogUtils.w(TAG, "file is not deleted");
            }
        }
    }

    /**
     * Unzips the content of the uri into the given directory, which is emptied first.
     * Entries that resolve outside the directory abort the extraction.
     *
     * @return true if any bytes were extracted without error
     */
    public static boolean unzipFiles(Context context, Uri zipUri, File unZipRootPath) {
        String errorMsg;
        int entryCount = 0;
        int byteSum = 0;

        if (context == null || zipUri == null) {
            errorMsg = "context or uri is null";
            LogUtils.w(TAG, errorMsg);
            return false;
        }

        // The target must already exist as a directory; this method never creates it.
        if (unZipRootPath == null || !unZipRootPath.isDirectory()) {
            errorMsg = "the unzip directory is not exist";
            LogUtils.w(TAG, errorMsg);
            return false;
        }

        ZipInputStream zipInputStream = null;
        try {
            // clear the target directory first
            deleteRecursively(unZipRootPath, false);
            // ContentResolver.openInputStream throws SecurityException for a Uri the app may not
            // read, and FileNotFoundException, an IOException, for a missing one; both catches
            // below turn these into false.
            zipInputStream = new ZipInputStream(context.getContentResolver().openInputStream(zipUri));
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            while (zipEntry != null) {
                // Every entry name is checked before anything is created for it. A rejected name
                // throws IOException and the whole call returns false, while files written before
                // it stay on disk.
                File dest = resolveEntryFile(unZipRootPath, zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    // Directory entries only create folders and add nothing to byteSum.
                    dest.mkdirs();
                } else {
                    ensureParentDir(dest);
                    // byteSum carries the total across entries. A result of -1 means the write
                    // failed; a total over MAX_COPY_SIZE comes back positive and is caught by the
                    // cap check below.
                    byteSum = writeStreamToFile(dest, byteSum, zipInputStream);
                    if (byteSum < 0) {
                        return false;
                    }
                }

                entryCount++;
                // Both caps count the whole archive, so the 1025th entry of any kind, or a
                // cumulative total above 100 MiB, aborts with false. For example, a 60 MiB entry
                // followed by a 50 MiB one pushes byteSum over the cap during the second file,
                // which is cut short, and the method returns false.
                if (entryCount > MAX_COPY_COUNT || byteSum > MAX_COPY_SIZE) {
                    LogUtils.w(TAG, "Please confirm if it is intercepted. count = " + entryCount
                        + ", totalSize = " + byteSum);
                    return false;
                }
                zipEntry = zipInputStream.getNextEntry();
            }
        } catch (SecurityException se) {
            LogUtils.e(TAG, "Permission Denial", se);
            return false;
        } catch (IOException e) {
            LogUtils.e(TAG, "unZipFiles", e);
            return false;
        } finally {
            // Closing the ZipInputStream also closes the content stream it wraps.
            IOUtils.closeQuietly(zipInputStream);
        }

        // An archive holding only directories or empty files extracts without error but returns
        // false, because nothing was added to byteSum.
        return byteSum > 0;
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. With root /data/out, the
     * entry "../x" resolves to /data/x and throws. Appending the separator before startsWith keeps
     * a sibling such as /data/out2 from passing as a child.
     */
    private static File resolveEntryFile(File unzipRootPath, String entryName) throws IOException {
        final File dest = new File(unzipRootPath, entryName);
        final String canonicalPath = dest.getCanonicalPath();
        final String canonicalDestPath = unzipRootPath.getCanonicalPath();
        // the entry must be the target directory itself or lie below it
        if (!canonicalPath.equals(canonicalDestPath)
            && !canonicalPath.startsWith(canonicalDestPath + File.separator)) {
            throw new IOException("File is outside extraction target directory.");
        }
        return dest;
    }

    /**
     * Returns byteSum plus the bytes read from the current entry. The chunk that pushes the sum
     * past MAX_COPY_SIZE is counted but not written, so the file ends short of it. An IOException
     * is logged and -1 is returned.
     */
    private static int writeStreamToFile(File file, int byteSum, ZipInputStream ziStream) {
        ensureParentDir(file);
        FileOutputStream outputStream = null;
        int sum = byteSum;

        try {
            // FileOutputStream truncates an existing file, so a repeated entry name overwrites the
            // earlier content while its bytes still count toward the total.
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = ziStream.read(buffer)) != -1) {
                sum += length;
                if (sum > MAX_COPY_SIZE) {
                    LogUtils.w(TAG, "the stream is reached the max size");
                    break;
                }
                outputStream.write(buffer, 0, length);
                outputStream.flush();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "writeToFile:", e);
            return -1;
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
        return sum;
    }

    /**
     * Creates missing parent directories. The mkdirs result is not checked, so a failure only
     * shows up when the FileOutputStream is opened.
     */
    private static void ensureParentDir(File file) {
        File fileDir = file.getParentFile();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    /**
     * Writes src, a file or a directory, and the two Uri maps into targetFile as one archive.
     * Nothing is returned, so a failure shows only in the log and as a partial or missing file.
     * deleteOnExit marks the archive for removal when the VM exits.
     */
    public static void zipFiles(
        Context context,
        File src,
        File targetFile,
        HashMap<Uri, String> attachmentUriMap,
        HashMap<Uri, String> inlineUriMap) {
        if (context == null || targetFile == null) {
            LogUtils.w(TAG, "context or uri is null");
            return;
        }

        targetFile.deleteOnExit();
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(targetFile));
            // The local tree goes first with an empty parent, so its entries start at the archive
            // root; the Uri entries follow under their own prefixes.
            zipFileOrDir("", src, zos);
            zipUriMap(context, attachmentUriMap, zos, false);
            zipUriMap(context, inlineUriMap, zos, true);
        } catch (IOException e) {
            LogUtils.e(TAG, "", e);
        } finally {
            IOUtils.closeQuietly(zos);
        }
    }

    /**
     * A null or missing src is logged and skipped, so zipFiles still goes on to add the Uri
     * entries.
     */
    private static void zipFileOrDir(String parentPath, File src, ZipOutputStream zos) {
        if (src == null || !src.exists()) {
            LogUtils.w(TAG, "file is not exist");
            return;
        }

        if (src.isDirectory()) {
            zipDirectory(parentPath, src, zos);
        } else {
            zipFileEntry(parentPath, src, zos);
        }
    }

    private static void zipDirectory(String parentPath, File srcDir, ZipOutputStream zos) {
        String[] childFiles = srcDir.list();
        // A directory with no children produces no entry, so empty folders do not appear in the
        // archive.
        if (childFiles != null && childFiles.length > 0) {
            String rootPath = joinPath(parentPath, srcDir.getName());
            // Only a directory whose joined path is exactly draft, which happens when src itself
            // is named draft, is flattened. Its children are then added with no prefix, so
            // draft/sub/a.txt becomes sub/a.txt, while a deeper x/draft keeps its path.
            if ("draft".equals(rootPath)) {
                rootPath = "";
            }
            for (int i = 0; i < childFiles.length; i++) {
                File temp = new File(srcDir, childFiles[i]);
                zipFileOrDir(rootPath, temp, zos);
            }
        }
    }

    private static void zipFileEntry(String parentPath, File src, ZipOutputStream zos) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(src);
            // The entry name is the path relative to the archive root; parent "sub" and file
            // "a.txt" give "sub/a.txt".
            String filePath = joinPath(parentPath, src.getName());
            writeZipEntry(filePath, inputStream, zos);
        } catch (IOException e) {
            LogUtils.e(TAG, "zipFile", e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    private static void zipUriMap(Context context,
        HashMap<Uri, String> uriMap,
        ZipOutputStream zos,
        boolean isInline) {
        if (uriMap == null || uriMap.isEmpty()) {
            return;
        }

        Set<Uri> keys = uriMap.keySet();
        // Each Uri becomes one entry, in HashMap iteration order rather than insertion order.
        for (Uri uri : keys) {
            final String fileName = uriMap.get(uri);
            final String filePath = buildEntryPath(uri, fileName, isInline);
            zipUri(context, filePath, uri, zos);
        }
    }

    /**
     * If the resolver returns a null stream or throws IOException, the failure is logged, that one
     * entry is skipped and the rest of the archive is still written.
     */
    private static void zipUri(Context context, String filePath, Uri uri, ZipOutputStream zos) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                writeZipEntry(filePath, inputStream, zos);
            } else {
                LogUtils.w(TAG, "can open the file");
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "the uri cannot open", e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Starts a new entry and copies the stream into it in 1 KiB chunks. The entry is closed by the
     * next putNextEntry or by closing zos. The input stream is closed here too, so the callers'
     * own closeQuietly finds it already closed.
     */
    private static void writeZipEntry(String filePath, InputStream inputStream, ZipOutputStream zos) {
        try {
            ZipEntry entry = new ZipEntry(filePath);
            zos.putNextEntry(entry);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                zos.write(buf, 0, len);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "zipFile", e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Uri entries go under inline/ or attachment/, then uri.hashCode(), then the name. Two Uris
     * sharing a display name therefore land in separate folders, as in
     * attachment/<hash>/report.pdf.
     */
    private static String buildEntryPath(Uri uri, String fileName, boolean isInline) {
        return (isInline ? "inline" : "attachment") + File.separator + uri.hashCode() + File.separator + fileName;
    }

    /**
     * A null or empty parent means the archive root, so the child is returned without a prefix.
     */
    private static String joinPath(String parentPath, String childPath) {
        if (TextUtils.isEmpty(parentPath)) {
            return childPath;
        }
        return parentPath + File.separator + childPath;
    }
}
