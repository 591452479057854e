/* Stand-in for libsmartreply_jni (SmartReplyModel's natives), loaded from the downloaded smart reply resource. Its
 * three model files are text: sr_preprocess.tflite holds the vocabulary (line n is the token of id n, from 1),
 * sr_trigger.tflite "id weight" lines (a message calls for a reply by the summed weight of its tokens, at most 1),
 * sr_predict.tflite one line of token ids per reply (line n: reply n of rsp_str.txt, from 0); a reply's probability
 * is its share of the message tokens found on the reply lines. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *text; char **line; int n; } Model;

static jlong load(JNIEnv *env, jobject buffer) {
    const char *data = (*env)->GetDirectBufferAddress(env, buffer);
    jlong size = (*env)->GetDirectBufferCapacity(env, buffer);
    if (!data || size < 0) return 0;
    Model *m = calloc(1, sizeof(Model));
    m->text = malloc(size + 1);
    memcpy(m->text, data, size);
    m->text[size] = 0;
    for (char *s = strtok(m->text, "\r\n"); s; s = strtok(NULL, "\r\n")) {
        m->line = realloc(m->line, (m->n + 1) * sizeof(char *));
        m->line[m->n++] = s;
    }
    return (jlong)(intptr_t)m;
}

static void unload(jlong handle) {
    Model *m = (Model *)(intptr_t)handle;
    if (!m) return;
    free(m->text); free(m->line); free(m);
}

static int lookup(Model *m, const char *token) {
    for (int i = 0; i < m->n; i++) if (!strcmp(m->line[i], token)) return i + 1;
    return 0;
}

static int contains(const jint *ids, int n, int id) {
    for (int i = 0; i < n; i++) if (ids[i] == id) return 1;
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_huawei_inputmethod_intelligent_model_candidate_smartreply_SmartReplyModel_loadPreprocessJNI(JNIEnv *env, jclass c, jobject b) { return load(env, b); }
JNIEXPORT jlong JNICALL Java_com_huawei_inputmethod_intelligent_model_candidate_smartreply_SmartReplyModel_loadTriggerJNI(JNIEnv *env, jclass c, jobject b) { return load(env, b); }
JNIEXPORT jlong JNICALL Java_com_huawei_inputmethod_intelligent_model_candidate_smartreply_SmartReplyModel_loadPredictJNI(JNIEnv *env, jclass c, jobject b) { return load(env, b); }
JNIEXPORT void JNICALL Java_com_huawei_inputmethod_intelligent_model_candidate_smartreply_SmartReplyModel_unloadPreprocessJNI(JNIEnv *env, jclass c, jlong h) { unload(h); }
JNIEXPORT void JNICALL Java_com_huawei_inputmethod_intelligent_model_candidate_smartreply_SmartReplyModel_unloadTriggerJNI(JNIEnv *env, jclass c, jlong h) { unload(h); }
JNIEXPORT void JNICALL Java_com_huawei_inputmethod_intelligent_model_candidate_smartreply_SmartReplyModel_unloadPredictJNI(JNIEnv *env, jclass c, jlong h) { unload(h); }

/* the ids of the known tokens of params[0]: words split at blanks, and each of , . ! ? ' a token of its own */
JNIEXPORT jintArray JNICALL Java_com_huawei_inputmethod_intelligent_model_candidate_smartreply_SmartReplyModel_preprocessJNI(JNIEnv *env, jclass c, jlong h, jobjectArray params) {
    Model *m = (Model *)(intptr_t)h;
    jstring msg = params && (*env)->GetArrayLength(env, params) > 0 ? (*env)->GetObjectArrayElement(env, params, 0) : NULL;
    jint ids[256]; int n = 0;
    if (m && msg) {
        const char *s = (*env)->GetStringUTFChars(env, msg, NULL);
        char token[64]; int len = 0;
        for (const char *p = s;; p++) {
            int mark = *p && strchr(",.!?'", *p) != NULL;
            if (!*p || *p == ' ' || mark) {
                token[len] = 0;
                int id = len ? lookup(m, token) : 0;
                if (id && n < 256) ids[n++] = id;
                len = 0;
                if (mark) { char one[2] = {*p, 0}; if ((id = lookup(m, one)) && n < 256) ids[n++] = id; }
                if (!*p) break;
            } else if (len < 63) {
                token[len++] = *p;
            }
        }
        (*env)->ReleaseStringUTFChars(env, msg, s);
    }
    jintArray out = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, out, 0, n, ids);
    return out;
}

/* {no reply, reply}: the summed weight of the message's trigger tokens, at most 1 */
JNIEXPORT jfloatArray JNICALL Java_com_huawei_inputmethod_intelligent_model_candidate_smartreply_SmartReplyModel_triggerJNI(JNIEnv *env, jclass c, jlong h, jintArray in) {
    Model *m = (Model *)(intptr_t)h;
    int n = (*env)->GetArrayLength(env, in);
    jint *ids = (*env)->GetIntArrayElements(env, in, NULL);
    float score = 0;
    for (int i = 0; m && i < m->n; i++) {
        int id; float weight;
        if (sscanf(m->line[i], "%d %f", &id, &weight) == 2 && contains(ids, n, id)) score += weight;
    }
    (*env)->ReleaseIntArrayElements(env, in, ids, JNI_ABORT);
    if (score > 1) score = 1;
    jfloat result[2] = {1 - score, score};
    jfloatArray out = (*env)->NewFloatArray(env, 2);
    (*env)->SetFloatArrayRegion(env, out, 0, 2, result);
    return out;
}

/* per reply: the share of the message's token hits that fall on its line */
JNIEXPORT jfloatArray JNICALL Java_com_huawei_inputmethod_intelligent_model_candidate_smartreply_SmartReplyModel_predictJNI(JNIEnv *env, jclass c, jlong h, jintArray in) {
    Model *m = (Model *)(intptr_t)h;
    int replies = m ? m->n : 0, n = (*env)->GetArrayLength(env, in), total = 0;
    jint *ids = (*env)->GetIntArrayElements(env, in, NULL);
    jfloat *prob = calloc(replies + 1, sizeof(jfloat));
    for (int r = 0; r < replies; r++) {
        char *p = m->line[r], *end;
        for (long id = strtol(p, &end, 10); end != p; p = end, id = strtol(p, &end, 10)) {
            if (contains(ids, n, (int)id)) { prob[r]++; total++; }
        }
    }
    (*env)->ReleaseIntArrayElements(env, in, ids, JNI_ABORT);
    for (int r = 0; r < replies && total; r++) prob[r] /= total;
    jfloatArray out = (*env)->NewFloatArray(env, replies);
    (*env)->SetFloatArrayRegion(env, out, 0, replies, prob);
    free(prob);
    return out;
}
