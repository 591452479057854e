/*
 * JNI bindings to the native "imagineime" library for pinyin and English candidate lookup, loaded
 * once in the static initializer.
 */
package com.huawei.lm.intelligent.imagine;

import android.util.Log;

public class ImagineNativeEngine {

    private ImagineNativeEngine() {
    }

    public static native int nativeFindAllEnCandidates(String inputCode);

    public static native String nativeGetCandidate(int id);

    public static native int[] nativeGetStringFreq(String py);

    /**
     * `ImeInitManager.initPyImagineAndEn` calls this before any lookup.
     */
    public static native void nativeInitTree(String path);

    public static native int nativeIsPinyin(String inputCode);

    public static native void nativeDestroyAllImagineObject();

    public static native void nativeSaveDigitalTreeToFile();

    static {
        try {
            // `VocabularyNativeEngine` loads the same library; a repeated load in one class loader
            // is ignored.
            System.loadLibrary("imagineime");
        } catch (UnsatisfiedLinkError ulerr) {
            Log.e("ImagineNativeEngine",
                    "Could not Load imagineime natives, ule: " + ulerr.getMessage());
        }
    }
}
