/*
 * Static file helpers that create a missing file, test whether a path names an existing regular
 * file, and copy a raw resource into the app's private storage. Failures are logged through HCILog
 * and reported by a boolean or, for the copy, only by the log.
 */
package com.huawei.lm.util;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.hci.HCILog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";
    /**
     * The copy buffer holds 5 * 1024 * 1024 = 5,242,880 bytes and is allocated anew on each copy
     * call.
     */
    private static final int BUFFER_SIZE = 5 * 1024 * 1024;

    private FileUtil() {
    }

    public static boolean createNewFile(File file) {
        // An existing path counts as success, so true is returned without checking that it is a
        // regular file.
        if (!file.exists()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                HCILog.logError(TAG, "createNewFile. IOException: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    public static boolean isFileExists(String sPath) {
        if (null == sPath || sPath.isEmpty()) {
            return false;
        }
        File file = new File(sPath);
        // isFile() is already false for a missing path, so a directory or an absent path both give
        // false.
        return file.isFile() && file.exists();
    }

    /**
     * 将包内资源文件拷贝到包外文件中
     */
    public static void writeToPackageFile(int resourceId, String sFileName, Context context) {
        InputStream in = null;
        FileOutputStream fout = null;
        // Without a context there is nowhere to write, so the method returns without logging.
        if (context == null || context.getResources() == null) {
            return;
        }
        try {
            long t1 = System.currentTimeMillis();
            in = context.getResources().openRawResource(resourceId);
            if (in != null) {
                // MODE_PRIVATE replaces any earlier file of this name in the app's files
                // directory.
                fout = context.openFileOutput(sFileName, Context.MODE_PRIVATE);
                if (fout != null) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // read returns -1 only at end of stream, and each chunk of count bytes is
                    // written and flushed before the next read.
                    int count = in.read(buffer);
                    while (-1 != count) {
                        fout.write(buffer, 0, count);
                        fout.flush();
                        count = in.read(buffer);
                    }
                    HCILog.logInfo(TAG, "write " + sFileName + " to package file, consume time: "
                            + (System.currentTimeMillis() - t1));
                }
            }
        } catch (IOException e) {
            HCILog.logError(TAG, "writeToPackageFile IOException: " + e.getMessage());
        } catch (Resources.NotFoundException e) {
            HCILog.logError(TAG, "writeToPackageFile NotFoundException: " + e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failed close of one still lets the other
            // close.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException exception) {
                    HCILog.logError(TAG, "writeToPackageFile fout IOException: " + exception.getMessage());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException exception) {
                    HCILog.logError(TAG, "writeToPackageFile fin IOException: " + exception.getMessage());
                }
            }
        }
    }
}
