/* Stand-in for libhwrfuncs-jni-5 (com.velvalia.hwrfuncs.HWRFuncsJNI5), the pen ink: each point handed to
 * jtScript_GetScript is joined to the previous one of its stroke by a round-capped line of the pen width, and the
 * patch it covers is sent to the Java callback (short patch: 0 = ink; int patch for the brush: 0 = transparent). */
#include <jni.h>
#include <stdlib.h>

static jobject cb;              /* global ref to the script callback */
static int type, color, width, viewW, viewH, hasPrev, px, py;

static int start(JNIEnv *env, int t, int argb, int w, jobject callback, int vw, int vh) {
    if (!callback) return -1;
    if (cb) (*env)->DeleteGlobalRef(env, cb);
    cb = (*env)->NewGlobalRef(env, callback);
    type = t; color = argb; width = w > 0 ? w : 1; viewW = vw; viewH = vh; hasPrev = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velvalia_hwrfuncs_HWRFuncsJNI5_jtScript_1InitScript(JNIEnv *env, jclass c, jint t, jint argb,
        jint w, jint speed, jobject callback) {
    return start(env, t, argb, w, callback, 0, 0);
}

JNIEXPORT jint JNICALL Java_com_velvalia_hwrfuncs_HWRFuncsJNI5_jtScript_1InitNewScript(JNIEnv *env, jclass c, jint t, jint rgb,
        jint w, jint pw, jint ph, jobject callback) {
    return start(env, t, rgb, w, callback, pw - 100, ph - 100); /* the pad size comes with 100 added */
}

JNIEXPORT jint JNICALL Java_com_velvalia_hwrfuncs_HWRFuncsJNI5_jtScript_1UninitScript(JNIEnv *env, jclass c) {
    if (cb) (*env)->DeleteGlobalRef(env, cb);
    cb = NULL; hasPrev = 0;
    return 0;
}

static double segDist2(double x, double y, int x0, int y0, int x1, int y1) { /* squared distance to the segment */
    double dx = x1 - x0, dy = y1 - y0, l2 = dx * dx + dy * dy, t = 0;
    if (l2 > 0) { t = ((x - x0) * dx + (y - y0) * dy) / l2; t = t < 0 ? 0 : t > 1 ? 1 : t; }
    double ex = x0 + t * dx - x, ey = y0 + t * dy - y;
    return ex * ex + ey * ey;
}

JNIEXPORT jint JNICALL Java_com_velvalia_hwrfuncs_HWRFuncsJNI5_jtScript_1GetScript(JNIEnv *env, jclass c, jobject point) {
    if (!cb || !point) return -1;
    jclass pc = (*env)->GetObjectClass(env, point);
    jmethodID gx = (*env)->GetMethodID(env, pc, "getX", "()I"), gy = (*env)->GetMethodID(env, pc, "getY", "()I");
    jmethodID ctor = (*env)->GetMethodID(env, pc, "<init>", "()V");
    jmethodID sx = (*env)->GetMethodID(env, pc, "setX", "(I)V"), sy = (*env)->GetMethodID(env, pc, "setY", "(I)V");
    if (!gx || !gy || !ctor || !sx || !sy) { (*env)->ExceptionClear(env); return -1; }
    int x = (*env)->CallIntMethod(env, point, gx), y = (*env)->CallIntMethod(env, point, gy);
    if (x < 0) { hasPrev = 0; return 0; } /* (-1,0) ends a stroke, (-1,-1) clears */
    int x0 = hasPrev ? px : x, y0 = hasPrev ? py : y;
    px = x; py = y; hasPrev = 1;
    double r = width / 2.0;
    if (type == 3) { /* brush: thinner when the pen moves fast */
        double len2 = (double)(x - x0) * (x - x0) + (double)(y - y0) * (y - y0);
        r = r * (1.0 - (len2 > 1600 ? 1600 : len2) / 3200.0);
    }
    if (r < 1) r = 1;
    int ir = (int)r + 1;
    int left = (x0 < x ? x0 : x) - ir, top = (y0 < y ? y0 : y) - ir;
    int right = (x0 > x ? x0 : x) + ir, bottom = (y0 > y ? y0 : y) + ir;
    if (left < 0) left = 0;
    if (top < 0) top = 0;
    if (viewW > 0 && right > viewW - 2) right = viewW - 2;
    if (viewH > 0 && bottom > viewH - 2) bottom = viewH - 2;
    int w = right - left + 1, h = bottom - top + 1;
    if (w <= 0 || h <= 0) return 0;
    jobject tl = (*env)->NewObject(env, pc, ctor);
    (*env)->CallVoidMethod(env, tl, sx, left);
    (*env)->CallVoidMethod(env, tl, sy, top);
    jclass cc = (*env)->GetObjectClass(env, cb);
    if (type == 3) {
        jint *buf = calloc((size_t)w * h, sizeof(jint));
        for (int j = 0; j < h; j++) for (int i = 0; i < w; i++)
            if (segDist2(left + i, top + j, x0, y0, x, y) <= r * r) buf[j * w + i] = 0xFF000000 | (color & 0xFFFFFF);
        jintArray a = (*env)->NewIntArray(env, w * h);
        (*env)->SetIntArrayRegion(env, a, 0, w * h, buf); free(buf);
        jmethodID m = (*env)->GetMethodID(env, cc, "callBackProc", "([ILcom/velvalia/hwrfuncs/jtScriptPoint;III)V");
        if (m) (*env)->CallVoidMethod(env, cb, m, a, tl, w, h, color); else (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, a);
    } else {
        jshort *buf = malloc((size_t)w * h * sizeof(jshort));
        for (int j = 0; j < h; j++) for (int i = 0; i < w; i++)
            buf[j * w + i] = segDist2(left + i, top + j, x0, y0, x, y) <= r * r ? 0 : 1;
        jshortArray a = (*env)->NewShortArray(env, w * h);
        (*env)->SetShortArrayRegion(env, a, 0, w * h, buf); free(buf);
        jmethodID m = (*env)->GetMethodID(env, cc, "callBackProc", "([SLcom/velvalia/hwrfuncs/jtScriptPoint;III)V");
        if (m) (*env)->CallVoidMethod(env, cb, m, a, tl, w, h, color); else (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, a);
    }
    (*env)->DeleteLocalRef(env, tl);
    return 0;
}
