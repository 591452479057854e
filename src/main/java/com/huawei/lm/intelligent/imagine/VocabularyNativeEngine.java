/*
 * JNI bindings for English word lookup in the shared "imagineime" library, loaded once in the
 * static initializer.
 */
package com.huawei.lm.intelligent.imagine;

import android.util.Log;

public class VocabularyNativeEngine {

    private VocabularyNativeEngine() {
    }

    /**
     * Given the canonical vocabulary.bin path by `ImeInitManager`.
     */
    public static native void initTree(String path);

    public static native int nativeIsEnglishWordC(String inputCode);

    public static native void nativeDestroyAllImagineObject();

    static {
        try {
            // A load failure is only logged; later native calls then throw UnsatisfiedLinkError.
            System.loadLibrary("imagineime");
        } catch (UnsatisfiedLinkError ulerr) {
            Log.e("VocabularyNativeEngine",
                    "Could not Load imagineime natives, ule: "
                            + ulerr.getMessage());
        }
    }
}
