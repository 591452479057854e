package com.huawei.inputmethod.intelligent.util;

import android.content.Context;
import android.database.Cursor;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.io.input.BOMInputStream;

/**
 * File util for read or write file
 *
 */
public final class FileUtil {
    /**
     * Log tag shared by every message from this class.
     */
    private static final String TAG = "FileUtil";
    /**
     * Chunk size for stream copies; one read never moves more than 2048 bytes.
     */
    private static final int BUFFER_SIZE = 2048;

    // 10M
    private static final long MAX_WRITE_SIZE = 1024 * 1024 * 10L;

    // 1M
    private static final long READ_FILE_MAX_SIZE = 1024 * 1024L;

    /**
     * Chars per read in readFileUnderDataDirWithUtf8Bom; the text is still built up whole in
     * memory.
     */
    private static final int READ_BUFFER_SIZE = 1024;

    /**
     * Starting capacity only; the builders grow as needed.
     */
    private static final int STRING_BUILDER_SIZE = 16;

    //10
    private static final int WORD_LIST_SIZE = 10;

    //100
    private static final int ZIP_ENTRY_MAX_COUNT = 100;

    /**
     * Static helpers only; no instances.
     */
    private FileUtil() {
    }

    /**
     * close Closeable
     *
     * @param resource Closeable can be closed
     */
    public static void closeQuietly(Closeable resource) {
        // Null is allowed so finally blocks can close streams that were never opened.
        if (resource == null) {
            return;
        }
        try {
            // Close failures are logged and swallowed, so callers never see an IOException from
            // cleanup.
            resource.close();
        } catch (IOException e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    /**
     * delete file
     *
     * @param file file which will be delete
     * @param self if need delete self. if delete self is false, just delete children.
     */
    public static void deleteFile(File file, boolean self) {
        // Null is logged and ignored rather than thrown.
        if (file == null) {
            Logger.logError(TAG, "deleteFile file is null");
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be listed; children are then
            // skipped, but self is still attempted.
            File[] files = file.listFiles();
            if (files != null) {
                for (File fileItem : files) {
                    // Children are always deleted along with their own contents; only the top
                    // level honors self.
                    deleteFile(fileItem, true);
                }
            }
            if (self) {
                // Deleting a directory only works once it is empty, so this must follow the child
                // loop.
                boolean delete = file.delete();
                Logger.logDebug(TAG, "delete file " + file.getPath() + ": " + delete);
            }
        } else {
            // A plain file is deleted whatever self says; self only matters for directories.
            if (file.exists()) {
                boolean delete = file.delete();
                Logger.logDebug(TAG, "delete file " + file.getPath() + ": " + delete);
            }
        }
    }

    /**
     * rename file
     *
     * @param fileName    file name which will be renamed
     * @param newFileName new file name
     * @return result
     */
    public static boolean renameFile(String fileName, String newFileName) {
        // Empty or null names return false before any File is built.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(newFileName)) {
            return false;
        }
        File file = new File(fileName);
        return file.renameTo(new File(newFileName));
    }

    /**
     * convert raw file to byte[], set limit to the follow:
     * If file is too big, return null.
     *
     * @param context   context
     * @param inputName raw resource id
     * @return byte[] [empty array for null context, null if file is too big or nothing could be read]
     */
    static byte[] rawFileToBytes(Context context, int inputName) {
        // The empty array is returned only for a null context; the other early exits return null.
        byte[] result = new byte[0];
        if (context == null) {
            Logger.logInfo(TAG, "rawFileToBytes context is null.");
            // return as default
            return result;
        }
        InputStream in = null;
        byte[] buffer = null;
        try {
            in = context.getResources().openRawResource(inputName);
            // available() is taken as the full size; a raw resource at or above 1 MiB is refused
            // before any buffer is allocated.
            int length = in.available();
            if (length >= READ_FILE_MAX_SIZE) {
                Logger.logError(TAG, "Raw file size is beyond the maximum range. ResId:" + inputName);
                return null;
            }
            buffer = new byte[length];
            // A single read fills the buffer; -1 means nothing could be read and gives null.
            if (in.read(buffer) == -1) {
                return null;
            }
        } catch (IOException e) {
            // On IOException the buffer, possibly null or partly filled, is still returned.
            Logger.logError(TAG, "rawFileToBytes IOException");
        } finally {
            closeQuietly(in);
        }
        return buffer;
    }

    /**
     * copy assets file to file dir
     *
     * @param context    context
     * @param assetsName file name in assets
     * @return result
     */
    public static boolean copyFromAssetsToFiles(Context context, String assetsName) {
        if (context == null) {
            Logger.logError(TAG, "copyFromAssetsToFiles context is null");
            return false;
        }
        if (TextUtils.isEmpty(assetsName)) {
            Logger.logError(TAG, "copyFromAssetsToFiles assets name is empty.");
            return false;
        }

        InputStream fromAssets = null;
        FileOutputStream fout = null;
        // Holds writeStreamToFile's result, so the 10 MiB limit or a read error gives false.
        boolean asWriteSuc = true;
        try {
            fromAssets = context.getAssets().open(assetsName);
            // The target name keeps only the last path segment, so "a/b.txt" is written as
            // files/b.txt and overwrites any file of that name.
            fout = context.openFileOutput(getAssetsFileName(assetsName), Context.MODE_PRIVATE);
            asWriteSuc = writeStreamToFile(fout, fromAssets);
        } catch (IOException e) {
            Logger.logError(TAG, "copyFromAssetsToFiles IOException.");
            asWriteSuc = false;
        } finally {
            // The output is closed before the input; both are closed even if open or write failed.
            closeQuietly(fout);
            closeQuietly(fromAssets);
        }
        return asWriteSuc;
    }

    /**
     * get assets file name
     *
     * @param assetsName file name in assets
     * @return String assets file name
     */
    public static String getAssetsFileName(String assetsName) {
        if (assetsName == null) {
            Logger.logError(TAG, "getAssetsFileName assetsName is null");
            return null;
        }
        String name = assetsName;
        // The test uses File.separator but the split uses "/"; on Android both are "/".
        if (assetsName.contains(File.separator)) {
            // ss/x.xml, get the last part
            String[] splitName = assetsName.split("/");
            // Example: "ss/x.xml" splits into ["ss", "x.xml"] and gives "x.xml".
            name = splitName[splitName.length - 1];
        }
        return name;
    }

    /**
     * read file content under data/data/packageName/files dir
     *
     * @param context  context
     * @param fileName file name in files dir, include suffix
     * @return file content
     */
    public static String readFileUnderDataDir(Context context, String fileName) {
        String result = null;
        if (context == null) {
            return null;
        }
        // fileName is appended as given; a null name becomes the literal segment "null".
        String path = context.getFilesDir() + File.separator + fileName;
        // Returns null when the file is missing or cannot be read.
        result = readFileContent(path);
        return result;
    }

    /**
     * readFile
     * Do not read WordList. It is easy for the memory to exceed the limit.
     *
     * @param filePath file path
     * @return List<String> the lines of the file
     */
    public static List<String> readLines(String filePath) {
        // Never returns null; an empty, missing or unreadable file gives an empty list.
        List<String> words = new ArrayList<>(WORD_LIST_SIZE);
        String fileContent = readFileUnderDataDirWithUtf8Bom(filePath);
        if (!TextUtils.isEmpty(fileContent)) {
            String lineSeparator = System.lineSeparator();
            // Splits on the platform separator ("\n" on Android), so "\r" from CRLF files stays at
            // the end of each line; trailing empty lines are dropped by split.
            String[] fileArray = fileContent.split(lineSeparator);
            for (String perWord : fileArray) {
                // split never yields null entries, so every piece is kept.
                if (perWord != null) {
                    words.add(perWord);
                }
            }
            Logger.logInfo(TAG, "word count : " + words.size());
        } else {
            Logger.logInfo(TAG, "file is empty");
        }
        return words;
    }

    /**
     * write content into file
     *
     * @param context  context
     * @param fileName file name, include suffix
     * @param content  content need write
     */
    public static void writeFileUnderDataDir(Context context, String fileName, String content) {
        if (context == null) {
            return;
        }
        FileOutputStream fout = null;
        try {
            // MODE_PRIVATE replaces any existing content rather than appending.
            fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // A null content throws NullPointerException here, which the IOException handler does
            // not catch.
            fout.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.logError(TAG, "writeFileUnderDataDir IOException.");
        } finally {
            closeQuietly(fout);
        }
    }

    /**
     * read assets file content
     *
     * @param context   context
     * @param assetName file relative path based on assets
     * @return String
     */
    public static String readAssetsContent(Context context, String assetName) {
        // Assets of 1 MiB or more give "" instead of their content.
        return getAssetsContent(context, assetName, READ_FILE_MAX_SIZE);
    }

    /**
     * read file content as utf-8, skipping a BOM if present
     *
     * @param fileName file path
     * @return String file content, "" if the path is empty or the file does not exist, null on read error
     */
    public static String readFileUnderDataDirWithUtf8Bom(String fileName) {
        // A missing file gives "", while a read error gives null; callers can tell the two apart.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        File file = new File(fileName);
        if (!file.exists()) {
            Logger.logError(TAG, "readFileUnderDataDirWithUtf8Bom the file does not exists");
            return "";
        }
        String result = null;
        char[] readText = new char[READ_BUFFER_SIZE];
        StringBuilder content = new StringBuilder(STRING_BUILDER_SIZE);
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            fis = new FileInputStream(file);
            // BOMInputStream drops a leading UTF-8 byte order mark so it does not appear as U+FEFF
            // at the start of the text.
            isr = new InputStreamReader(new BOMInputStream(fis), "utf-8");
            int read = 0;
            while ((read = isr.read(readText)) != -1) {
                content.append(new String(readText, 0, read));
            }
            result = content.toString();
        } catch (IOException e) {
            Logger.logError(TAG, "readFileUnderDataDirWithUtf8Bom IOException");
        } finally {
            // The reader is closed first, then the raw stream it wraps.
            closeQuietly(isr);
            closeQuietly(fis);
        }
        return result;
    }

    /**
     * read file content
     *
     * @param filePath file path
     * @return file content
     */
    public static String readFileContent(String filePath) {
        String result = null;
        // Null means empty path, missing file or read error; unlike the BOM variant there is no ""
        // case.
        if (TextUtils.isEmpty(filePath)) {
            return result;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return result;
        }
        try {
            result = FileUtils.readFileToString(file, "utf-8");
        } catch (IOException e) {
            Logger.logError(TAG, "readFileContent IOException.");
        }
        return result;
    }

    /**
     * write stream to file
     * if write size is over 10M, return false
     *
     * @param fout OutputStream need to write
     * @param fin  InputStream from
     * @return write is suc or not
     */
    public static boolean writeStreamToFile(OutputStream fout, InputStream fin) {
        // No stream is closed here; the caller owns both.
        if (fout == null || fin == null) {
            Logger.logError(TAG, "writeStreamToFile fout or fin is null.");
            return false;
        }
        int readSize = 0;
        int size = BUFFER_SIZE;
        byte[] buffer = new byte[size];
        // The running total is checked before each write, so the chunk that crosses 10 MiB is
        // never written. Example: after 5120 chunks of 2048 bytes the total is exactly 10485760,
        // which passes; the next byte gives false.
        int writeTotalSize = 0;
        try {
            while ((readSize = fin.read(buffer)) != -1) {
                writeTotalSize += readSize;
                if (writeTotalSize > MAX_WRITE_SIZE) {
                    Logger.logError(TAG, "writeStreamToFile file is too big, ignore.");
                    // Bytes already written stay in fout; the caller gets false and a partial
                    // file.
                    return false;
                }
                fout.write(buffer, 0, readSize);
            }
            // Flush only on a full copy; early returns skip it.
            fout.flush();
            return true;
        } catch (IOException e) {
            Logger.logError(TAG, "write stream to file IOException");
        }
        return false;
    }

    /**
     * unzip file
     *
     * @param filePath  file dir need to unzip
     * @param targetDir unzip to the target dir
     * @return unzip result
     */
    public static boolean unzip(String filePath, String targetDir) {
        if (TextUtils.isEmpty(targetDir) || TextUtils.isEmpty(filePath)) {
            Logger.logError(TAG, "unzip destDir or filePath is empty.");
            return false;
        }
        File destFile = new File(targetDir);
        // Any existing target, file or directory, is removed with all its contents before
        // extraction.
        deleteFileIfExists(destFile);
        // mkdir does not create parents, so targetDir's parent must already exist.
        if (!destFile.mkdir()) {
            Logger.logError(TAG, "unzip mk dest dir failed.");
            return false;
        }
        ZipFile zipFile = null;
        int entryCount = 0;
        boolean isSucc = true;
        try {
            zipFile = new ZipFile(filePath);
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // prevent zip slip vulnerability
                String fileName = entry.getName();
                // Unsafe or empty entry names are skipped silently and do not count toward the
                // entry limit or the result.
                if (isEntryPathInvalid(destFile, fileName)) {
                    // fileName is invalid path
                    continue;
                }
                String path = targetDir + File.separator + fileName;
                File file = new File(path);
                if (entry.isDirectory()) {
                    // Parent directories are not created for file entries, so an archive must list
                    // a directory entry before the files inside it.
                    if (!file.mkdir()) {
                        isSucc = false;
                        Logger.logError(TAG, "unzip mk tmp dir failed!");
                        break;
                    }
                    continue;
                }
                // A single failed file stops the whole extraction; files already written are left
                // in place.
                isSucc = writeZipEntryToFile(zipFile, entry, path);
                if (!isSucc) {
                    break;
                }
                // Only file entries count; directory entries are not limited.
                entryCount++;
                // The check runs after the write, so up to 101 files are extracted before
                // stopping, and isSucc stays true.
                if (entryCount > ZIP_ENTRY_MAX_COUNT) {
                    Logger.logError(TAG, "unzip zip entry is too many, ignore.");
                    break;
                }
            }
        } catch (IOException e) {
            isSucc = false;
            Logger.logError(TAG, "unzip new zip file IOException.");
        } finally {
            closeQuietly(zipFile);
        }
        return isSucc;
    }

    /**
     * write an uncompressed zip entry to the target file
     *
     * @param zipFile    zipFile need to convert
     * @param entry      zip entry convert to file
     * @param targetPath target path
     * @return is suc or not
     */
    private static boolean writeZipEntryToFile(ZipFile zipFile, ZipEntry entry, String targetPath) {
        if (zipFile == null) {
            return false;
        }
        InputStream fin = null;
        FileOutputStream fos = null;
        boolean failed = false;
        try {
            // The entry is inflated as it is read, so the 10 MiB limit in writeStreamToFile
            // applies to the uncompressed size.
            fin = zipFile.getInputStream(entry);
            fos = new FileOutputStream(FileUtils.getFile(targetPath));
            // writeStreamToFile returns true on success, so false here means the copy did not
            // complete.
            failed = writeStreamToFile(fos, fin);
            if (!failed) {
                Logger.logError(TAG, "unzip write tmp file failed!");
                return false;
            }
        } catch (IOException e) {
            Logger.logError(TAG, "unzip write tmp file exception.");
            return false;
        } finally {
            // Both streams are closed on every path, including the early returns.
            closeQuietly(fos);
            closeQuietly(fin);
        }
        return true;
    }

    /**
     * check whether entry path is invalid
     *
     * @param destFile  destFile is the target file
     * @param entryName entryName is the entry which need to check
     * @return true if the entry must be skipped
     */
    private static boolean isEntryPathInvalid(File destFile, String entryName) {
        // prevent zip slip vulnerability
        if (TextUtils.isEmpty(entryName)) {
            Logger.logDebug(TAG, "unzip ignore empty entry path.");
            return true;
        }
        boolean isInvalid = false;
        // Canonical paths resolve ".." and symlinks. Example: destFile /d and entry "../x" give
        // /x, which lacks the "/d/" prefix.
        File file = new File(destFile, entryName);
        try {
            String destDir = destFile.getCanonicalPath();
            String destFilePath = file.getCanonicalPath();
            // The trailing separator keeps a sibling like /d2/x from matching /d. An entry that
            // resolves to the target itself is rejected too.
            if (!destFilePath.startsWith(destDir + File.separator)) {
                isInvalid = true;
                Logger.logError(TAG, "File is outside extraction target directory.");
            }
        } catch (IOException e) {
            // If the path cannot be resolved, the entry is treated as invalid.
            isInvalid = true;
            Logger.logError(TAG, "isEntryPathInvalid IOException");
        }
        return isInvalid;
    }

    /**
     * get assets content
     *
     * @param context   context
     * @param assetName file name in assets
     * @param maxSize   if file length size is not smaller than maxSize, return ""
     * @return String assets content
     */
    public static String getAssetsContent(Context context, String assetName, long maxSize) {
        if (context == null) {
            Logger.logError(TAG, "getAssetsContent context is null");
            // A null context gives null, while a size over the limit gives "" and a read error
            // gives whatever was read before it.
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder(STRING_BUILDER_SIZE);
        BufferedReader reader = null;
        LineIterator iterator = null;
        InputStream is = null;
        InputStreamReader isr = null;

        try {
            is = context.getAssets().open(assetName);
            // available() is taken as the asset size; a size equal to maxSize is also refused.
            if (is.available() >= maxSize) {
                Logger.logWarn(TAG, "file size is beyond the maximum range.");
                return "";
            }
            isr = new InputStreamReader(is, "utf-8");
            reader = new BufferedReader(isr);
            iterator = new LineIterator(reader);
            // Lines are joined with no separator, so line breaks are lost; this suits JSON-like
            // text.
            while (iterator.hasNext()) {
                stringBuilder.append(iterator.next());
            }
        } catch (IOException e) {
            Logger.logError(TAG, "read assets json IOException");
        } finally {
            // Closing in any order is harmless, since each wrapper closes the same underlying
            // stream.
            closeQuietly(is);
            closeQuietly(isr);
            closeQuietly(reader);
        }
        return stringBuilder.toString();
    }

    /**
     * matchTheOptimalLocaleAndCountryAssetPath
     * search order is: parentPath/language_country/fileName --> parentPath/language/fileName
     * --> parentPath/fileName
     * return the first file path
     *
     * @param context         context
     * @param parentPath      parent dir
     * @param fileName        file name
     * @return string assets path
     */
    public static String matchTheOptimalLocaleAndCountryAssetPath(Context context, String parentPath,
                                                                  String fileName) {
        if (context == null) {
            return "";
        }
        Logger.logDebug(TAG, "matchTheOptimalLocaleAndCountryAssetPath: start -->" + System.currentTimeMillis());
        // A null parent becomes "", so paths then start with "/".
        String newParentPath = parentPath == null ? "" : parentPath;
        if (fileName == null) {
            return "";
        }
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Logger.logDebug(TAG, "matchTheOptimalLocaleAndCountryAssetPath: locale: language: " + language
                + " country: " + country);

        // Example: parent "dict", locale zh_CN, tried in order: "dict/zh_CN", "dict/zh", "dict".
        String assetsFullPath = newParentPath + File.separator + language + "_" + country;

        AssetManager assetsManager = context.getAssets();
        try {
            // For a directory that does not exist, list returns an empty array, so the search
            // falls through to the next level.
            String[] assetFilter = assetsManager.list(assetsFullPath);
            List<String> assetFilterList = Arrays.asList(assetFilter);
            if (assetFilterList.contains(fileName)) {
                Logger.logDebug(TAG, "matchTheOptimalLocaleAndCountryAssetPath: end -->" + System.currentTimeMillis());
                return assetsFullPath + File.separator + fileName;
            } else {
                assetsFullPath = newParentPath + File.separator + language;
                assetFilter = assetsManager.list(assetsFullPath);
                assetFilterList = Arrays.asList(assetFilter);
                if (assetFilterList.contains(fileName)) {
                    Logger.logDebug(TAG, "matchTheOptimalLocaleAndCountryAssetPath: end -->" + System.currentTimeMillis());
                    return assetsFullPath + File.separator + fileName;
                } else {
                    // The last fallback does not log its end time.
                    assetFilter = assetsManager.list(newParentPath);
                    assetFilterList = Arrays.asList(assetFilter);
                    if (assetFilterList.contains(fileName)) {
                        return newParentPath + File.separator + fileName;
                    }
                }
            }
        } catch (IOException e) {
            Logger.logError(TAG, "matchTheOptimalLocaleAndCountryAssetPath IOException");
        }
        Logger.logDebug(TAG, "matchTheOptimalLocaleAndCountryAssetPath: end -->" + System.currentTimeMillis());
        // "" means no match at any level or a listing error.
        return "";
    }

    /**
     * delete file if file is already exist.
     *
     * @param destFile need to delete dest file
     */
    private static void deleteFileIfExists(File destFile) {
        if (destFile.exists()) {
            // Deletes the directory itself too, not just its contents.
            deleteFile(destFile, true);
        }
    }

    public static void closeCursor(Cursor cursor) {
        closeQuietly(cursor);
    }
}
