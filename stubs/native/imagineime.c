/* Stand-in for libimagineime (com.huawei.lm.intelligent.imagine.ImagineNativeEngine and VocabularyNativeEngine):
 * English next words from the pair list files/enbigram.bin (raw enbigram), English word lookup in files/vocabulary.bin
 * (raw vocabulary) and a pinyin spelling check over the syllable lines of files/dict_pinyin_android.dat. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char a[32], b[32]; int freq; } Pair;
static Pair *pairs; static int npairs;
static char (*vocab)[32]; static int nvocab;
static char (*syls)[8]; static int nsyls;
static char found[64][32]; static int nfound;

static FILE *openIn(const char *dir, const char *name) {
    char p[1024]; snprintf(p, sizeof p, "%s/%s", dir, name);
    return fopen(p, "r");
}

static void loadPairs(FILE *f) {
    char line[256]; npairs = 0;
    while (fgets(line, sizeof line, f)) {
        pairs = realloc(pairs, (npairs + 1) * sizeof(Pair));
        Pair *p = &pairs[npairs];
        if (line[0] != '#' && sscanf(line, "%31s %31s %d", p->a, p->b, &p->freq) == 3) npairs++;
    }
}

static void loadSyllables(FILE *f) {
    char line[1024]; nsyls = 0;
    while (fgets(line, sizeof line, f)) {
        if (line[0] != '@') continue;
        for (char *t = strtok(line + 1, " \t\r\n"); t; t = strtok(NULL, " \t\r\n")) {
            syls = realloc(syls, (nsyls + 1) * 8);
            snprintf(syls[nsyls++], 8, "%s", t);
        }
    }
}

/* number of syllables the whole string splits into, or -1 */
static int parsePinyin(const char *s) {
    size_t len = strlen(s);
    if (len == 0 || len > 64) return -1;
    int best[66]; /* best[i] = syllables covering s[0..i) */
    for (size_t i = 0; i <= len; i++) best[i] = -1;
    best[0] = 0;
    for (size_t i = 0; i < len; i++) {
        if (best[i] < 0) continue;
        size_t j = i; if (s[j] == '\'') { if (best[j + 1] < 0) best[j + 1] = best[i]; continue; }
        for (int k = 0; k < nsyls; k++) {
            size_t l = strlen(syls[k]);
            if (i + l <= len && !strncmp(s + i, syls[k], l) && (best[i + l] < 0 || best[i + l] > best[i] + 1)) best[i + l] = best[i] + 1;
        }
    }
    return best[len];
}

JNIEXPORT void JNICALL Java_com_huawei_lm_intelligent_imagine_ImagineNativeEngine_nativeInitTree(JNIEnv *env, jclass c, jstring dir) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    FILE *f = openIn(d, "enbigram.bin"); if (f) { loadPairs(f); fclose(f); }
    f = openIn(d, "dict_pinyin_android.dat"); if (f) { loadSyllables(f); fclose(f); }
    (*env)->ReleaseStringUTFChars(env, dir, d);
}

JNIEXPORT void JNICALL Java_com_huawei_lm_intelligent_imagine_VocabularyNativeEngine_initTree(JNIEnv *env, jclass c, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!f) return;
    char line[256], w[32]; nvocab = 0;
    while (fgets(line, sizeof line, f)) {
        if (line[0] == '#' || sscanf(line, "%31s", w) != 1) continue;
        vocab = realloc(vocab, (nvocab + 1) * 32);
        strcpy(vocab[nvocab++], w);
    }
    fclose(f);
}

JNIEXPORT jint JNICALL Java_com_huawei_lm_intelligent_imagine_ImagineNativeEngine_nativeFindAllEnCandidates(JNIEnv *env, jclass c, jstring in) {
    const char *s = (*env)->GetStringUTFChars(env, in, NULL);
    char buf[256], last[32] = ""; /* the last word of the padded text */
    snprintf(buf, sizeof buf, "%s", s);
    (*env)->ReleaseStringUTFChars(env, in, s);
    for (char *t = strtok(buf, " "); t; t = strtok(NULL, " ")) snprintf(last, sizeof last, "%s", t);
    int hit[256], nh = 0;
    for (int i = 0; i < npairs && nh < 256; i++) if (!strcmp(pairs[i].a, last)) hit[nh++] = i;
    for (int i = 1; i < nh; i++) for (int j = i; j > 0 && pairs[hit[j]].freq > pairs[hit[j - 1]].freq; j--) { int t = hit[j]; hit[j] = hit[j - 1]; hit[j - 1] = t; }
    nfound = 0;
    for (int i = 0; i < nh && nfound < 64; i++) strcpy(found[nfound++], pairs[hit[i]].b);
    return nfound;
}

JNIEXPORT jstring JNICALL Java_com_huawei_lm_intelligent_imagine_ImagineNativeEngine_nativeGetCandidate(JNIEnv *env, jclass c, jint i) {
    return (*env)->NewStringUTF(env, i >= 0 && i < nfound ? found[i] : "");
}

JNIEXPORT jint JNICALL Java_com_huawei_lm_intelligent_imagine_ImagineNativeEngine_nativeIsPinyin(JNIEnv *env, jclass c, jstring in) {
    const char *s = (*env)->GetStringUTFChars(env, in, NULL);
    int r = parsePinyin(s);
    (*env)->ReleaseStringUTFChars(env, in, s);
    return r;
}

JNIEXPORT jint JNICALL Java_com_huawei_lm_intelligent_imagine_VocabularyNativeEngine_nativeIsEnglishWordC(JNIEnv *env, jclass c, jstring in) {
    const char *s = (*env)->GetStringUTFChars(env, in, NULL);
    int r = -1;
    for (int i = 0; i < nvocab && r < 0; i++) if (!strcmp(vocab[i], s)) r = i;
    (*env)->ReleaseStringUTFChars(env, in, s);
    return r;
}

JNIEXPORT jintArray JNICALL Java_com_huawei_lm_intelligent_imagine_ImagineNativeEngine_nativeGetStringFreq(JNIEnv *env, jclass c, jstring s) { return NULL; }
JNIEXPORT void JNICALL Java_com_huawei_lm_intelligent_imagine_ImagineNativeEngine_nativeSaveDigitalTreeToFile(JNIEnv *env, jclass c) { }

JNIEXPORT void JNICALL Java_com_huawei_lm_intelligent_imagine_ImagineNativeEngine_nativeDestroyAllImagineObject(JNIEnv *env, jclass c) {
    free(pairs); pairs = NULL; npairs = 0; free(syls); syls = NULL; nsyls = 0; nfound = 0;
}

JNIEXPORT void JNICALL Java_com_huawei_lm_intelligent_imagine_VocabularyNativeEngine_nativeDestroyAllImagineObject(JNIEnv *env, jclass c) {
    free(vocab); vocab = NULL; nvocab = 0;
}
