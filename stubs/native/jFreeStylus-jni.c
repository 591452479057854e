/* Stand-in for libjFreeStylus-jni (com.velvalia.jFreeStylus.jFreeStylusJNI), the handwriting recogniser. It holds no
 * licence and accepts none: init answers JFW_ERR_LICENCE, so the engine never becomes ready and recognises nothing. */
#include <jni.h>

enum { JFW_ERR_NONE = 0, JFW_ERR_LICENCE = 2, JFW_ERR_INPUT_PARAM = 3, JFW_ERR_NOT_INIT = 4 };
#define NPARAM 11 /* JFW_PARAM_OPENSLANT .. JFW_PARAM_SPLITMODE */

static int ready; /* set only by an init that passed the licence check */
static jint params[NPARAM];

JNIEXPORT jint JNICALL Java_com_velvalia_jFreeStylus_jFreeStylusJNI_jFW_1InitByFilePath(JNIEnv *env, jclass c, jstring data,
        jstring cfg, jstring lic, jint range, jobject cb) {
    if (!data || !cb) return JFW_ERR_INPUT_PARAM;
    ready = 0;
    return JFW_ERR_LICENCE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_jFreeStylus_jFreeStylusJNI_jFW_1Uninit(JNIEnv *env, jclass c) {
    if (!ready) return JFW_ERR_NOT_INIT;
    ready = 0;
    return JFW_ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_jFreeStylus_jFreeStylusJNI_jFW_1SetParam(JNIEnv *env, jclass c, jint type, jint value) {
    if (type < 0 || type >= NPARAM) return JFW_ERR_INPUT_PARAM;
    params[type] = value;
    return JFW_ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_jFreeStylus_jFreeStylusJNI_jFW_1GetParam(JNIEnv *env, jclass c, jint type) {
    return (type >= 0 && type < NPARAM) ? params[type] : 0;
}

JNIEXPORT jint JNICALL Java_com_velvalia_jFreeStylus_jFreeStylusJNI_jFW_1MultipleRecognize(JNIEnv *env, jclass c, jshortArray pts,
        jint n, jstring domain, jstring db) {
    if (!ready) return JFW_ERR_NOT_INIT;
    return pts ? JFW_ERR_NONE : JFW_ERR_INPUT_PARAM;
}
