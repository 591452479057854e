/*
 * JNI bindings to the native "huaweiime" library for pinyin input: every method is a static native
 * declaration, and the class cannot be instantiated. The library is loaded once by the static
 * initializer, before any of these methods can run. The calls cover opening and closing the
 * decoder, pinyin and digit-key search and candidate choice, stroke search, the prediction trie,
 * user and type dictionaries, and user-dictionary sync. `ImeInitManager` drives the open and load
 * calls.
 */
package com.huawei.lm.intelligent;

import android.util.Log;

import java.io.FileDescriptor;

/**
 * Provide chinese pinyin importEngine for import
 *
 */
public class ImeCHSEngine {
    public static native String nativeGetSpellingStr(int spellingId);

    public static native String nativeImGetAutoCorrectionProperty();

    public static native String nativeImGetChoice(int id);

    public static native String nativeImGetChoiceMore(int choiceNo, int shengMuNo);

    public static native String nativeImGetDataReportProperty();

    public static native int nativeImGetFuzzyMode();

    public static native String nativeImGetLastChoicePyStr();

    public static native String nativeImGetPredictItem(int predictNo);

    public static native int nativeImGetPredictsNum(String bijau, int sysBiJiNum);

    public static native String nativeImGetPyByHz(String hanzi);

    public static native int[] nativeImGetSplStart();

    /**
     * Returns an int status that `ImeInitManager.loadFstDict` ignores.
     */
    public static native int nativeImInitWfst(String wfst, String duoyinzi);

    /**
     * Receives the canonical trie path from `ImeInitManager.loadPredictTrie`.
     */
    public static native void nativeImOpenPredictTrie(String trieFile);

    public static native int nativeImParseSingleCandidates(boolean parseSingleCandidate);

    public static native void nativeImSetParseSingleCandidates(boolean parse);

    public static native void nativeImSetPredictTypeDictIndex(int[] typesIndex);

    public static native void nativeImSetPredictionTrieEnable(boolean enable);

    public static native boolean nativeSyncBegin(byte[] cloudInputIme);

    public static native boolean nativeSyncClearLastGot();

    public static native int nativeSyncGetCapacity();

    public static native int nativeSyncGetLastCount();

    public static native String nativeSyncGetLemmas();

    public static native int nativeSyncGetTotalCount();

    public static native String nativeSyncUserDict(byte[] cloudInputIme, String longTimeString);

    static {
        // If loading fails the error is only logged; the class still initializes, but every native
        // call afterwards throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("huaweiime");
        } catch (UnsatisfiedLinkError ulerr) {
            Log.e("PinyinDecoderService",
                    "Could not Load huaweiime natives, ule: " + ulerr.getMessage());
        }
    }

    /**
     * Private because every member is static.
     */
    private ImeCHSEngine() {
    }

    public static native boolean nativeImAddTypesDict(String[] typesDictPaths, int length);

    public static native boolean nativeImAddTypesDictByPinyin(String dictPath, int dictIndex);

    public static native boolean nativeImAddUserDict(String userDictPath, int fuzzyPinyin);

    public static native boolean nativeImAddUserDictPinyin(String word, String freq, int wordlen,
            long fuzzyPinyin);

    public static native boolean nativeImCancelInput();

    public static native int nativeImCancelLastChoice();

    public static native int nativeImChoose(int candidateID);

    public static native boolean nativeImCleanPredictionTrie();

    public static native void nativeImClearContextCandidate();

    public static native void nativeImClearTypeDict(int typesIndex, int multipinyinMode);

    /**
     * Closed by `ImeInitManager.clear` together with the stroke dictionary.
     */
    public static native boolean nativeImCloseDecoder();

    public static native void nativeImCloseStrokeDict();

    public static native int nativeImDelSearch(int delPos, boolean isPosDelSpl, boolean clearFixedThisStep);

    public static native boolean nativeImDelTempUserDict(String userDictPath);

    public static native int nativeImDigitChoose(int candId);

    public static native int nativeImDigitChooseSpl(int type);

    public static native void nativeImDigitDeleteFixedSpell();

    public static native String nativeImDigitGetChoice(int candId);

    public static native String nativeImDigitGetChoiceMore(int candId, int shengMuNo);

    public static native int nativeImDigitGetFixedHzsLen();

    public static native int nativeImDigitGetFixedLen();

    public static native int nativeImDigitGetHasChooseSpellNum();

    public static native String nativeImDigitGetNextSpl(int index);

    public static native int nativeImDigitGetNextSplNum();

    public static native String nativeImDigitGetPyStr(boolean decoded);

    public static native int[] nativeImDigitGetSplStart();

    public static native int nativeImDigitParseSingleCandidates(boolean parseSingleCandidate);

    public static native void nativeImDigitResetSearch();

    /**
     * Input arrives as a byte array rather than a String, like `nativeImSearch`.
     */
    public static native int nativeImDigitSearch(byte[] szPinyin, int bIsPos);

    public static native void nativeImDynamicDeleteUserDict();

    public static native boolean nativeImFlushCache();

    public static native boolean nativeImFreeTypeDict(int multipinyinMode);

    public static native int nativeImGetFixedHasEnLen();

    public static native int nativeImGetFixedLen();

    public static native String nativeImGetPyStr(boolean isFixed);

    /**
     * Its boolean result is discarded by `ImeInitManager.loadStrokeDict`.
     */
    public static native boolean nativeImLoadStrokeDict(String userStrokeDictPath);

    public static native void nativeImOpenDataReportTaskIdMap(String dataReportTaskIdMapPath);

    /**
     * `ImeInitManager` passes 256-byte zero-terminated buffers; a false result makes it force a
     * recopy and call this once more.
     */
    public static native boolean nativeImOpenDecoder(byte[] dictPath, byte[] userDictPath);

    /**
     * File-descriptor variant taking an offset and length; `ImeInitManager` uses the byte-path
     * version instead.
     */
    public static native boolean nativeImOpenDecoderFd(FileDescriptor fd, long startOffset,
            long length, byte[] userDictFileName);

    public static native void nativeImOpenVocabulary(String vTrieFile);

    public static native void nativeImResetContextFrequency();

    public static native boolean nativeImResetPrediction();

    public static native void nativeImResetSearch();

    public static native boolean nativeImResetUserDict();

    /**
     * Result passed straight back by `ImeInitManager.savePrecictTrie`.
     */
    public static native boolean nativeImSavePredictionTrie();

    public static native int nativeImSearch(byte[] szPinyin, int bIsPos);

    public static native void nativeImSetFuzzyMode(int bymmsk);

    public static native boolean nativeImSetTypeDict(byte[] typeDictPath, int typesIndex, boolean isTemporary);

    public static native String nativeImStrokeGetCandidatesMore(int candId, int strokeDepth);

    public static native int nativeImStrokeSearch(String strokeSearchStr);

    public static native boolean nativeSyncFinish();

    public static native boolean nativeSyncInitStatus(int status);

    public static native int nativeSyncPutLemmas(String lemmas);
}
