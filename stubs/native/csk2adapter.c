/* Stand-in for libcsk2adapter (the natives of com.huawei.inputmethod.intelligent.Engine): English and Tibetan word
 * completion and nine-key Latin matching over files/vocabulary.bin (raw vocabulary), Traditional Chinese pinyin (26-key
 * and 9-key) and association through its own copy of the huaweiime stand-in's decoder over
 * files/dict_pinyin_android.dat, stroke matching over files/stroke_dict.dat, and the stroke-mode flag. The files are
 * found in Engine.DICT_PATH, the folder the Java side builds its dictionary paths from. */
#pragma GCC diagnostic ignored "-Wunused-function"
#pragma GCC diagnostic ignored "-Wunused-variable"
#define DECODER_ONLY
#include "huaweiime.c"

typedef struct { char w[64]; int freq, picks; } EnWord;
static EnWord *en; static int nen;
static int strokeMode, language = 2, choosePinyin, chtFuzzy, loaded;
static char hits[256][192]; static int nhits;

static void loadData(JNIEnv *env, jclass cls) {
    if (loaded) return;
    jfieldID fid = (*env)->GetStaticFieldID(env, cls, "DICT_PATH", "Ljava/lang/String;");
    if (!fid) { (*env)->ExceptionClear(env); return; }
    jstring dir = (*env)->GetStaticObjectField(env, cls, fid);
    if (!dir) return;
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    char p[1024];
    snprintf(p, sizeof p, "%svocabulary.bin", d);
    FILE *f = fopen(p, "r");
    if (f) {
        char line[256]; nen = 0;
        while (fgets(line, sizeof line, f)) {
            en = realloc(en, (nen + 1) * sizeof(EnWord));
            en[nen].picks = 0;
            if (line[0] != '#' && sscanf(line, "%63s %d", en[nen].w, &en[nen].freq) == 2) nen++;
        }
        fclose(f);
    }
    /* the picks saved by getUserDataNative (Engine.saveUserData writes them to userdata.dat) */
    snprintf(p, sizeof p, "%suserdata.dat", d);
    FILE *u = fopen(p, "r");
    if (u) {
        char line[256], w[64]; int picks;
        while (fgets(line, sizeof line, u)) {
            if (sscanf(line, "%63s %d", w, &picks) == 2) for (int i = 0; i < nen; i++) if (!strcmp(en[i].w, w)) en[i].picks = picks;
        }
        fclose(u);
    }
    snprintf(p, sizeof p, "%sdict_pinyin_android.dat", d);
    nwords = 0; nsyls = 0;
    loaded = f != NULL && loadDict(p, 0) > 0;
    snprintf(p, sizeof p, "%sstroke_dict.dat", d);
    loadStrokes(p);
    useTrad = 1;
    (*env)->ReleaseStringUTFChars(env, dir, d);
}

static void setCount(JNIEnv *env, jobject mr, const char *name, int v) {
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, mr), name, "I");
    if (fid) (*env)->SetIntField(env, mr, fid, v); else (*env)->ExceptionClear(env);
}

static void setStr(JNIEnv *env, jobjectArray a, int i, const char *s) {
    if (!a || i >= (*env)->GetArrayLength(env, a)) return;
    jstring js = (*env)->NewStringUTF(env, s);
    (*env)->SetObjectArrayElement(env, a, i, js);
    (*env)->DeleteLocalRef(env, js);
}

static void setInt(JNIEnv *env, jintArray a, int i, int v) {
    if (a && i < (*env)->GetArrayLength(env, a)) (*env)->SetIntArrayRegion(env, a, i, 1, &v);
}

#define EN(ret, name) JNIEXPORT ret JNICALL Java_com_huawei_inputmethod_intelligent_Engine_##name

EN(jobjectArray, initNative)(JNIEnv *env, jclass cls, jstring libDir) { loadData(env, cls); return NULL; }
EN(void, setPinyinFuzzyFlagNative)(JNIEnv *env, jclass cls, jint v) { chtFuzzy = v; }
EN(jboolean, setInputMethodNative)(JNIEnv *env, jclass cls, jint lang) { language = lang; return JNI_TRUE; }
EN(void, setChoosePinyinModeNative)(JNIEnv *env, jclass cls, jboolean b) { choosePinyin = b; }
EN(void, setStrokeModeNative)(JNIEnv *env, jclass cls, jboolean b) { strokeMode = b; }
EN(jboolean, isStrokeModeNative)(JNIEnv *env, jclass cls) { return strokeMode; }

static int ranksBefore(const EnWord *a, const EnWord *b) { return a->picks != b->picks ? a->picks > b->picks : a->freq > b->freq; }

static void applyCase(char *h, int method) { /* 2 all capitals, 4 capitalised */
    if (method == 2) for (char *c = h; *c; c++) { if (*c >= 'a' && *c <= 'z') *c -= 32; }
    else if (method == 4) { if (h[0] >= 'a' && h[0] <= 'z') h[0] -= 32; }
}

/* typed word first, then the words it begins, most picked first, then most frequent; method 1 as typed, 2 all capitals,
 * 4 capitalised. Tibetan input (UTF-8) finds the Tibetan words of the list the same way. */
EN(jboolean, latinQueryAssociationNative)(JNIEnv *env, jclass cls, jstring input, jshort method, jshort pos, jobject mr, jobjectArray out) {
    loadData(env, cls);
    const char *s = (*env)->GetStringUTFChars(env, input, NULL);
    char typed[192], low[192]; snprintf(typed, sizeof typed, "%s", s);
    (*env)->ReleaseStringUTFChars(env, input, s);
    size_t tl = strlen(typed);
    for (size_t i = 0; i <= tl; i++) low[i] = (typed[i] >= 'A' && typed[i] <= 'Z') ? typed[i] + 32 : typed[i];
    nhits = 0;
    if (tl) strcpy(hits[nhits++], typed);
    int idx[256], ni = 0;
    for (int i = 0; i < nen && ni < 255; i++) if (tl && strlen(en[i].w) > tl && !strncmp(en[i].w, low, tl)) idx[ni++] = i;
    for (int i = 1; i < ni; i++) for (int j = i; j > 0 && ranksBefore(&en[idx[j]], &en[idx[j - 1]]); j--) { int t = idx[j]; idx[j] = idx[j - 1]; idx[j - 1] = t; }
    for (int i = 0; i < ni; i++) {
        char *h = hits[nhits++]; strcpy(h, en[idx[i]].w);
        if (method == 2 || method == 4) applyCase(h, method);
        else memcpy(h, typed, tl);
    }
    int k = 0;
    for (int i = pos; i < nhits && k < 9; i++) setStr(env, out, k++, hits[i]);
    setCount(env, mr, "count", k);
    setCount(env, mr, "bMoreAvailable", pos + k < nhits ? 1 : 0);
    return k > 0;
}

/* nine-key input: the words whose letters lie on the keys typed (2 abc ... 9 wxyz), whole words first, then by frequency */
EN(jboolean, latinMatchNative)(JNIEnv *env, jclass cls, jstring ctx, jstring digits, jshort method, jshort pos, jobject mr, jobjectArray out, jintArray len) {
    loadData(env, cls);
    const char *s = (*env)->GetStringUTFChars(env, digits, NULL);
    char d[64]; snprintf(d, sizeof d, "%s", s);
    (*env)->ReleaseStringUTFChars(env, digits, s);
    size_t dl = strlen(d);
    int idx[256], ni = 0;
    for (int i = 0; i < nen && ni < 256 && dl; i++) {
        size_t j = 0;
        while (j < dl && en[i].w[j] && d[j] >= '2' && d[j] <= '9' && strchr(KEYS[d[j] - '0'], en[i].w[j])) j++;
        if (j == dl) idx[ni++] = i;
    }
    for (int i = 1; i < ni; i++) for (int j = i; j > 0; j--) {
        int a = idx[j], b = idx[j - 1], wa = strlen(en[a].w) == dl, wb = strlen(en[b].w) == dl;
        if (wa > wb || (wa == wb && en[a].freq > en[b].freq)) { idx[j] = b; idx[j - 1] = a; } else break;
    }
    int k = 0;
    for (int i = pos; i < ni && k < 9; i++) { char h[64]; strcpy(h, en[idx[i]].w); applyCase(h, method); setStr(env, out, k, h); setInt(env, len, k++, dl); }
    setCount(env, mr, "count", k);
    setCount(env, mr, "bMoreAvailable", pos + k < ni ? 1 : 0);
    return k > 0;
}

/* characters whose whole stroke code is the input (6 = any stroke), 9 from pos; the huaweiime search adds longer codes */
EN(jboolean, matchStrokeNative)(JNIEnv *env, jclass cls, jstring s, jshort pos, jobject mr, jobjectArray out, jintArray len) {
    loadData(env, cls);
    const char *in = (*env)->GetStringUTFChars(env, s, NULL);
    size_t l = strlen(in); int k = 0, m = 0;
    for (int i = 0; i < nstrokes && l; i++) {
        if (strlen(strokes[i].code) != l || !strokeFits(strokes[i].code, in, l) || m++ < pos || k >= 9) continue;
        setStr(env, out, k, strokes[i].ch); setInt(env, len, k++, l);
    }
    (*env)->ReleaseStringUTFChars(env, s, in);
    setCount(env, mr, "count", k);
    setCount(env, mr, "totalCount", m);
    setCount(env, mr, "bMoreAvailable", pos + k < m ? 1 : 0);
    return k > 0;
}

/* the words that follow a character: the rest of each word it begins (Traditional forms), most frequent first */
EN(jboolean, chineseQueryAssociationNative)(JNIEnv *env, jclass cls, jchar c, jobject mr, jobjectArray out, jshort count, jintArray len) {
    loadData(env, cls);
    char u[4] = ""; /* c in UTF-8 */
    if (c < 0x80) u[0] = c;
    else if (c < 0x800) { u[0] = 0xC0 | c >> 6; u[1] = 0x80 | (c & 0x3F); }
    else { u[0] = 0xE0 | c >> 12; u[1] = 0x80 | (c >> 6 & 0x3F); u[2] = 0x80 | (c & 0x3F); }
    size_t ul = strlen(u);
    int hit[256], nh = 0, k = 0;
    for (int i = 0; i < nwords && nh < 256; i++) if (strlen(wtext(i)) > ul && !strncmp(wtext(i), u, ul)) hit[nh++] = i;
    for (int i = 1; i < nh; i++) for (int j = i; j > 0 && words[hit[j]].freq > words[hit[j - 1]].freq; j--) { int x = hit[j]; hit[j] = hit[j - 1]; hit[j - 1] = x; }
    for (int i = 0; i < nh && k < count; i++) {
        int dup = 0;
        for (int j = 0; j < i; j++) if (!strcmp(wtext(hit[j]) + ul, wtext(hit[i]) + ul)) dup = 1;
        if (!dup) { setStr(env, out, k, wtext(hit[i]) + ul); setInt(env, len, k++, utf8len(wtext(hit[i]) + ul)); }
    }
    setCount(env, mr, "count", k);
    setCount(env, mr, "totalCount", k);
    setCount(env, mr, "bMoreAvailable", 0);
    return k > 0;
}
EN(jboolean, matchZhuyinNative)(JNIEnv *env, jclass cls, jstring s, jshort pos, jobject mr, jobjectArray out, jintArray len) { return JNI_FALSE; }
/* the learned picks, a "word picks" line each */
EN(jbyteArray, getUserDataNative)(JNIEnv *env, jclass cls) {
    size_t cap = 256, n = 0; char *buf = malloc(cap);
    for (int i = 0; i < nen; i++) {
        if (!en[i].picks) continue;
        if (n + 80 > cap) buf = realloc(buf, cap *= 2);
        n += snprintf(buf + n, cap - n, "%s %d\n", en[i].w, en[i].picks);
    }
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) buf);
    free(buf);
    return out;
}
EN(jboolean, updateCacheNative)(JNIEnv *env, jclass cls, jint lang, jstring word, jshort len) {
    const char *s = (*env)->GetStringUTFChars(env, word, NULL);
    for (int i = 0; i < nen; i++) if (!strcasecmp(en[i].w, s)) en[i].picks++;
    (*env)->ReleaseStringUTFChars(env, word, s);
    return JNI_TRUE;
}

/* one page of Traditional Chinese choices from pos; the input length each choice covers goes to len */
static int chtPage(JNIEnv *env, int pos, jobject mr, jobject comp, jobjectArray cand, jobjectArray spell, jintArray len, jintArray kind) {
    int k = 0;
    for (int i = pos; i < nch && k < 9; i++, k++) {
        setStr(env, cand, k, chText[i]);
        int w = chWord[i], cover = w < 0 ? n : segE[words[w].n - 1];
        char py[MAXPOS + 8] = ""; if (w >= 0) wordPy(&words[w], py); else snprintf(py, sizeof py, "%s", raw);
        setStr(env, spell, k, py);
        setInt(env, len, k, cover);
        setInt(env, kind, k, 2);
    }
    setCount(env, mr, "count", k);
    setCount(env, mr, "totalCount", k);
    setCount(env, mr, "bMoreAvailable", pos + k < nch ? 1 : 0);
    if (comp && k > 0) {
        char c[MAXPOS * 2 + 1] = "";
        for (int g = 0; g < nseg; g++) { char l[MAXPOS + 1]; segLetters(g, l); if (g) strcat(c, "'"); strcat(c, l); }
        jclass sb = (*env)->GetObjectClass(env, comp);
        jmethodID app = (*env)->GetMethodID(env, sb, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
        jstring js = (*env)->NewStringUTF(env, c);
        jobject r = (*env)->CallObjectMethod(env, comp, app, js);
        (*env)->DeleteLocalRef(env, r); (*env)->DeleteLocalRef(env, js);
    }
    return k;
}

EN(jboolean, matchPinyinNative)(JNIEnv *env, jclass cls, jstring compose, jshort pos, jobject mr, jobject comp,
                                jobjectArray cand, jobjectArray spell, jintArray len, jintArray kind) {
    loadData(env, cls);
    fuzzy = chtFuzzy;
    const char *s = (*env)->GetStringUTFChars(env, compose, NULL);
    resetAll(); setInput(s, 0);
    (*env)->ReleaseStringUTFChars(env, compose, s);
    return chtPage(env, pos, mr, comp, cand, spell, len, kind) > 0;
}

EN(jboolean, matchPinyinDigitNative)(JNIEnv *env, jclass cls, jstring compose, jstring origin, jshort pos, jobjectArray matched,
                                     jobject mr, jobject comp, jobjectArray cand, jobjectArray spell, jintArray len, jintArray kind, jobjectArray choose) {
    loadData(env, cls);
    fuzzy = chtFuzzy;
    const char *s = (*env)->GetStringUTFChars(env, compose, NULL);
    digitMode = 1; resetAll(); setInput(s, 1);
    (*env)->ReleaseStringUTFChars(env, compose, s);
    int nm = matched ? (*env)->GetArrayLength(env, matched) : 0;
    for (int i = 0; i < nm && npin < MAXPIN; i++) { /* spellings already chosen on the spelling bar */
        jstring js = (*env)->GetObjectArrayElement(env, matched, i);
        if (!js) continue;
        const char *spl = (*env)->GetStringUTFChars(env, js, NULL);
        int q = firstFree(), l = strlen(spl);
        if (q + l <= n && fits(spl, l, q)) { pinS[npin] = q; pinN[npin++] = l; for (int k = 0; k < l; k++) pinL[q + k] = spl[k]; }
        (*env)->ReleaseStringUTFChars(env, js, spl);
        compute();
    }
    computeNextSpl();
    for (int i = 0; i < nextSpl; i++) setStr(env, choose, i, nextSplS[i]);
    int k = chtPage(env, pos, mr, NULL, cand, spell, len, kind);
    if (comp && k > 0) {
        char c[MAXPOS + 1];
        for (int p = 0; p < n; p++) { char ch = sep[p] ? '\'' : pinL[p] ? pinL[p] : sentL[p]; if (!ch) ch = raw[p]; c[p] = ch; }
        c[n] = 0;
        jclass sb = (*env)->GetObjectClass(env, comp);
        jmethodID app = (*env)->GetMethodID(env, sb, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
        jstring js = (*env)->NewStringUTF(env, c);
        jobject r = (*env)->CallObjectMethod(env, comp, app, js);
        (*env)->DeleteLocalRef(env, r); (*env)->DeleteLocalRef(env, js);
    }
    return k > 0;
}
