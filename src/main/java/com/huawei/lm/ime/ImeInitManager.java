/*
 * Copies the bundled input-method dictionaries from raw resources into the app's private files
 * directory and opens them in the native engines. `init` runs the steps in order. First,
 * `copyFile` copies the dictionaries only when forced or when a required file is missing. Next,
 * `initHuaweiPinyinEngine` opens the pinyin decoder with zero-terminated byte paths, retries once
 * after a forced copy if that fails, then loads the vocabulary, prediction trie, task-id map and
 * stroke dictionary. Last, `initPyImagineAndEn` starts the two imagine trees. A single lazily
 * created instance is shared, and `clear` closes the native decoder and stroke dictionary before
 * dropping it.
 */
package com.huawei.lm.ime;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hci.HCILog;
import com.huawei.hci.lib.R;
import com.huawei.lm.intelligent.ImeCHSEngine;
import com.huawei.lm.intelligent.imagine.ImagineNativeEngine;
import com.huawei.lm.intelligent.imagine.VocabularyNativeEngine;
import com.huawei.lm.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class ImeInitManager {
    private static final String CHINESE_PREDICT_TRIE_NAME = "chinese_predict_trie.bin";
    private static final int DICT_VERSION = 90021091;
    private static final String ENGLISH_BIGRAM_DICT_NAME = "enbigram.bin";
    private static final String ENGLISH_DICT_NAME = "vocabulary.bin";
    /**
     * Size of the byte buffers handed to the native decoder; a path plus its terminating zero must
     * fit in these 256 bytes.
     */
    private static final int MAX_PATH_FILE_LENGTH = 256;
    /**
     * Monitor used only for the double-checked creation in `getmImeInitManager`.
     */
    private static final Object LOCK = new Object();

    /**
     * Volatile so a thread passing the unsynchronized null check sees a fully constructed
     * instance.
     */
    private static volatile ImeInitManager mImeInitManager = null;

    private ImeInitManager() {
    }

    /**
     * Native close calls run even if no instance was ever created; nothing is reopened, so callers
     * must call `init` again on a fresh instance before using the engine.
     */
    public static void clear() {
        ImeCHSEngine.nativeImCloseDecoder();
        ImeCHSEngine.nativeImCloseStrokeDict();
        mImeInitManager = null;
    }

    /**
     * A null context copies nothing, and every file is overwritten when the copy runs. Only four
     * names are checked for existence, so a missing bigram or stroke file alone does not trigger a
     * copy.
     */
    private void copyFile(boolean isForceCopy, Context context) {
        if (context != null && isNeedCopyDict(isForceCopy, context)) {
            FileUtil.writeToPackageFile(R.raw.dict_pinyin_android, "dict_pinyin_android.dat",
                    context);
            FileUtil.writeToPackageFile(R.raw.fst, "fst.fst",
                    context);
            FileUtil.writeToPackageFile(R.raw.vocabulary, ENGLISH_DICT_NAME,
                    context);
            FileUtil.writeToPackageFile(R.raw.enbigram, ENGLISH_BIGRAM_DICT_NAME,
                    context);
            FileUtil.writeToPackageFile(R.raw.duoyinzi_map, "duoyinzi_map.dat",
                    context);
            FileUtil.writeToPackageFile(R.raw.stroke_dict, "stroke_dict.dat",
                    context);
        }
    }

    /**
     * Writes the path as a zero-terminated byte string, narrowing each char to its low 8 bits. For
     * example, "ab" gives {97, 98, 0}. The buffer needs length+1 bytes or an
     * ArrayIndexOutOfBoundsException is thrown. Only null arguments return false.
     */
    private boolean getFileNameBytesValue(byte[] filePathValue, String filePath) {
        if (filePathValue == null || filePath == null) {
            return false;
        }
        for (int i = 0; i < filePath.length(); i++) {
            filePathValue[i] = (byte) filePath.charAt(i);
        }
        filePathValue[filePath.length()] = 0;
        return true;
    }

    /**
     * Resolves a name to the canonical path inside the app's files directory, lowercased with the
     * default locale, e.g. "Vocabulary.bin" becomes "<files dir>/vocabulary.bin". A null name is
     * treated as empty, and a null context or an IOException yields the bare name instead.
     */
    private String getDictPath(String fileName, Context context) {
        String filenameTmp = fileName;
        if (filenameTmp == null) {
            filenameTmp = "";
        }

        if (context == null) {
            return filenameTmp;
        } else {
            try {
                return context.getFileStreamPath(
                        filenameTmp.toLowerCase(Locale.getDefault())).getCanonicalPath();
            } catch (IOException ioe) {
                HCILog.logError(TAG, "getDictPath exception : " + ioe.getMessage());
                return filenameTmp;
            }
        }
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static ImeInitManager getmImeInitManager() {
        if (mImeInitManager == null) {
            synchronized (LOCK) {
                if (mImeInitManager == null) {
                    mImeInitManager = new ImeInitManager();
                }
            }
        }
        return mImeInitManager;
    }

    /**
     * Context must be non-null here because it is dereferenced directly. The user dictionary file
     * is created before the decoder opens it, and a creation failure is only logged.
     */
    private void initHuaweiPinyinEngine(Context context) {
        String userDictName = getDictPath(USER_DICT_HUAWEIIME_NAME, context);
        if (!FileUtil.createNewFile(
                context.getFileStreamPath(USER_DICT_HUAWEIIME_NAME.toLowerCase(
                        Locale.getDefault())))) {
            HCILog.logError(TAG, "nativeImOpenDecoderFd creating files is failed");
        }
        byte[] userDictFileName = new byte[MAX_PATH_FILE_LENGTH];
        byte[] dictFileName = new byte[MAX_PATH_FILE_LENGTH];
        String dictName = getDictPath("dict_pinyin_android.dat", context);
        if (getFileNameBytesValue(userDictFileName, userDictName) && getFileNameBytesValue(
                dictFileName, dictName)) {
            boolean nativeImOpenDecoderFdResult = ImeCHSEngine.nativeImOpenDecoder(
                    dictFileName, userDictFileName);
            // One retry after force-copying the bundled files, for a local copy the decoder cannot
            // read; the final result is only logged.
            if (!nativeImOpenDecoderFdResult) {
                HCILog.logError(TAG, "nativeImOpenDecoderFd failed");
                copyFile(true, context);
                nativeImOpenDecoderFdResult = ImeCHSEngine.nativeImOpenDecoder(
                        dictFileName, userDictFileName);
            }
            HCILog.logError(TAG, "re nativeImOpenDecoderFd res=" + nativeImOpenDecoderFdResult);
        }
        // These loads run whether or not the decoder opened.
        loadVocabularyDict(context);
        loadPredictTrie(context);
        loadDataReportTaskIdMap(context);
        loadStrokeDict(context);
    }

    private void initPyImagineAndEn(Context context) {
        ImagineNativeEngine.nativeInitTree(getDictPath("", context));
        VocabularyNativeEngine.initTree(getDictPath(ENGLISH_DICT_NAME, context));
    }

    /**
     * The checked names are already lowercase, so they match the paths `getDictPath` builds.
     */
    private boolean isLocalFileExists(Context context) {
        if (context == null) {
            return false;
        }
        String[] needFileNames = {"dict_pinyin_android.dat", "fst.fst", "duoyinzi_map.dat",
                ENGLISH_DICT_NAME};
        for (String filename : needFileNames) {
            File localFile = context.getFileStreamPath(filename);
            if (!localFile.exists()) {
                return false;
            }
        }
        return true;
    }

    private boolean isNeedCopyDict(boolean isForceCopy, Context context) {
        if (isForceCopy) {
            return true;
        }
        return !isLocalFileExists(context);
    }

    private void loadPredictTrie(Context context) {
        ImeCHSEngine
                .nativeImOpenPredictTrie(getDictPath(CHINESE_PREDICT_TRIE_NAME, context));
    }

    public String getUserDictHuaweiimeName(Context context) {
        return getDictPath(USER_DICT_HUAWEIIME_NAME, context);
    }

    public int getDictVersion(Context context) {
        return DICT_VERSION;
    }

    /**
     * Copying must come first because every open step reads the copied files; `needForceCopy`
     * overwrites existing copies.
     */
    public void init(Context context, boolean needForceCopy) {
        HCILog.logInfo(TAG, "init");
        copyFile(needForceCopy, context);
        initHuaweiPinyinEngine(context);
        initPyImagineAndEn(context);
    }

    public void loadDataReportTaskIdMap(Context context) {
        String filePath = getDictPath(TASK_ID_MAP_NAME, context);
        ImeCHSEngine.nativeImOpenDataReportTaskIdMap(filePath);
    }

    /**
     * Not called from `init`, so callers load the FST model and polyphone map separately; nothing
     * is loaded if either path is empty.
     */
    public void loadFstDict(Context context) {
        String wfst = getDictPath("fst.fst", context);
        String duoyinzi = getDictPath(SYSID_DUOYINZI_ID_MAP_NAME, context);
        if (TextUtils.isEmpty(duoyinzi) || TextUtils.isEmpty(wfst)) {
            return;
        }
        HCILog.logInfo(TAG, "loadFstDict");
        ImeCHSEngine.nativeImInitWfst(wfst, duoyinzi);
    }

    public void loadStrokeDict(Context context) {
        ImeCHSEngine
                .nativeImLoadStrokeDict(getDictPath(STROKE_DICT_NAME, context));
    }

    public void loadVocabularyDict(Context context) {
        String filePath = getDictPath(ENGLISH_DICT_NAME, context);
        ImeCHSEngine.nativeImOpenVocabulary(filePath);
    }

    /**
     * Returns the native save result unchanged.
     */
    public boolean savePrecictTrie() {
        return ImeCHSEngine.nativeImSavePredictionTrie();
    }

    private static final String TAG = "ImeInitManager";

    private static final String UNIGRAM_DICT_NAME = "dict_pinyin_android.dat";

    private static final String WFST_MODEL_NAME = "fst.fst";

    private static final String SYSID_DUOYINZI_ID_MAP_NAME = "duoyinzi_map.dat";

    private static final String USER_DICT_HUAWEIIME_NAME = "user_dict_huaweiime.dat";

    private static final String STROKE_DICT_NAME = "stroke_dict.dat";

    private static final String TASK_ID_MAP_NAME = "data_report_task_id_map.dat";
}
