/* Stand-in for libhuaweiime (com.huawei.lm.intelligent.ImeCHSEngine): a small pinyin decoder over the
 * text word list files/dict_pinyin_android.dat (raw dict_pinyin_android), the stroke table files/stroke_dict.dat
 * and the reading map files/duoyinzi_map.dat. One decoder state serves the 26-key and the 9-key searches.
 * Type dictionaries (hot, hysteria, contacts, temporary app words) keep their words per slot, from the slot's
 * file and from the words the app adds; the decoder takes them in at its next search. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAXSYL 8
#define MAXPOS 128
#define MAXSEG 64
#define MAXCH 256
#define MAXPIN 16

typedef struct { int n; char syl[MAXSYL][8]; char text[64], trad[64]; int freq, user, dict; long at; } Word; /* dict: type slot + 1 */

static Word *words; static int nwords, capwords;
static char (*syls)[8]; static int *sylFreq; static int nsyls;
static char userPath[512];
static int fuzzy, parseSingle, predictEnable, useTrad;

/* decoder state */
static int digitMode, n;            /* raw input */
static char raw[MAXPOS + 1];
static unsigned mask[MAXPOS];       /* letter bits; 0 = junk */
static char sep[MAXPOS], pinL[MAXPOS], fixL[MAXPOS], sentL[MAXPOS];
static int nseg, segS[MAXSEG], segE[MAXSEG], segPart[MAXSEG], segJunk[MAXSEG];
static int F, fixedEnd;
static char fixedText[1024], sentence[1024], lastChoice[MAXPOS + 1];
static int npin, pinS[MAXPIN], pinN[MAXPIN];
static int nch, chWord[MAXCH]; static char *chText[MAXCH];
static int sentW[MAXSEG], sentNW;   /* words of the sentence */
static int chainW[MAXSEG], nchain;  /* words chosen since the fixed part began */
static int nextSpl = -1; static char nextSplS[64][8];

/* predictions, strokes, readings */
static char predict[64][64]; static int npredict;
typedef struct { char ch[8]; char code[40]; } Stroke;
static Stroke *strokes; static int nstrokes; static int strokeHit[1024], nstrokeHit;
typedef struct { char ch[8]; char py[8]; } Reading;
static Reading *readings; static int nreadings;

static unsigned bit(char c) { return (c >= 'a' && c <= 'z') ? 1u << (c - 'a') : 0; }
static const char *KEYS[10] = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

static int utf8len(const char *s) { int k = 0; for (; *s; s++) if ((*s & 0xC0) != 0x80) k++; return k; }

static void addWord(const char *py, const char *text, const char *trad, int freq, int user) {
    if (nwords == capwords) { capwords = capwords ? capwords * 2 : 256; words = realloc(words, capwords * sizeof(Word)); }
    Word *w = &words[nwords]; memset(w, 0, sizeof(Word));
    char buf[128]; snprintf(buf, sizeof buf, "%s", py);
    for (char *t = strtok(buf, "'"); t && w->n < MAXSYL; t = strtok(NULL, "'")) snprintf(w->syl[w->n++], 8, "%s", t);
    snprintf(w->text, sizeof w->text, "%s", text); snprintf(w->trad, sizeof w->trad, "%s", trad); w->freq = freq; w->user = user;
    if (w->n > 0) nwords++;
}

static int findWord(const char *py, const char *text) {
    for (int i = 0; i < nwords; i++) {
        if (strcmp(words[i].text, text)) continue;
        char b[128] = ""; for (int j = 0; j < words[i].n; j++) { if (j) strcat(b, "'"); strcat(b, words[i].syl[j]); }
        if (!strcmp(b, py)) return i;
    }
    return -1;
}

static int sylIndex(const char *s, int len) {
    for (int i = 0; i < nsyls; i++) if ((int)strlen(syls[i]) == len && !strncmp(syls[i], s, len)) return i;
    return -1;
}

static int loadDict(const char *path, int user) {
    FILE *f = fopen(path, "r"); if (!f) return 0;
    char line[512]; int cnt = 0;
    while (fgets(line, sizeof line, f)) {
        char *tok[64]; int k = 0;
        for (char *t = strtok(line, " \t\r\n"); t && k < 64; t = strtok(NULL, " \t\r\n")) tok[k++] = t;
        if (k == 0 || tok[0][0] == '#') continue;
        if (!strcmp(tok[0], "@")) {
            for (int i = 1; i < k; i++) if (sylIndex(tok[i], strlen(tok[i])) < 0) {
                syls = realloc(syls, (nsyls + 1) * 8); sylFreq = realloc(sylFreq, (nsyls + 1) * sizeof(int));
                snprintf(syls[nsyls], 8, "%s", tok[i]); sylFreq[nsyls++] = 0;
            }
            continue;
        }
        if (k < 3) continue;
        int fr = atoi(tok[2]), at = user ? findWord(tok[0], tok[1]) : -1;
        if (at >= 0) { words[at].freq += fr; words[at].user = 1; } else addWord(tok[0], tok[1], k > 3 ? tok[3] : tok[1], fr, user);
        if (!strchr(tok[0], '\'')) { int s = sylIndex(tok[0], strlen(tok[0])); if (s >= 0 && sylFreq[s] < fr) sylFreq[s] = fr; }
        cnt++;
    }
    fclose(f);
    return cnt;
}

/* ---------- segmentation and matching ---------- */
static unsigned effMask(int p) { return pinL[p] ? bit(pinL[p]) : mask[p]; }

static int fits(const char *s, int len, int p) {
    for (int i = 0; i < len; i++) if (p + i >= n || sep[p + i] || !(effMask(p + i) & bit(s[i]))) return 0;
    return 1;
}

static int vowelAt(int q) { /* position q can only be a, o or e */
    unsigned v = bit('a') | bit('o') | bit('e');
    return q < n && !sep[q] && mask[q] && !(mask[q] & ~v);
}

static int pinAt(int p) { for (int i = 0; i < npin; i++) if (pinS[i] == p) return i; return -1; }

static int limitFrom(int p) {
    int q = p; while (q < n && !sep[q]) { q++; if (pinAt(q) >= 0) break; }
    return q;
}

static void segment(void) {
    nseg = F;
    int p = fixedEnd;
    while (p < n && nseg < MAXSEG) {
        if (sep[p]) { if (nseg > 0) { segE[nseg - 1] = p + 1; if (nseg == F) fixedEnd = p + 1; } p++; continue; }
        int pi = pinAt(p), L = 0, part = 0, junk = 0;
        if (pi >= 0) { L = pinN[pi]; part = 1; for (int i = 0; i < nsyls; i++) if ((int)strlen(syls[i]) == L && fits(syls[i], L, p)) part = 0; }
        else {
            int lim = limitFrom(p) - p, L2 = 0;
            for (int i = 0; i < nsyls; i++) {
                int l = strlen(syls[i]);
                if (l <= lim && fits(syls[i], l, p)) { if (l > L) L = l; if (l > L2 && !vowelAt(p + l)) L2 = l; }
            }
            if (L2) L = L2; /* without an apostrophe no syllable begins with a, o or e: nana is na'na */
            if (!L) {
                part = 1;
                for (int i = 0; i < nsyls; i++) for (int l = strlen(syls[i]) - 1; l > L; l--) if (l <= lim && fits(syls[i], l, p)) { L = l; break; }
            }
            if (!L) { L = 1; junk = 1; part = 0; }
        }
        segS[nseg] = p; segE[nseg] = p + L; segPart[nseg] = part; segJunk[nseg] = junk; nseg++;
        p += L;
    }
}

/* fuzzy variant: 0 = as written, 1 = with the h of zh/ch/sh added or dropped */
static int variant(const char *s, int v, char *out) {
    if (!v) { strcpy(out, s); return 1; }
    int b = s[0] == 'z' ? 1 : s[0] == 'c' ? 2 : s[0] == 's' ? 4 : 0;
    if (!(fuzzy & b)) return 0;
    if (s[1] == 'h') { out[0] = s[0]; strcpy(out + 1, s + 2); } else { out[0] = s[0]; out[1] = 'h'; strcpy(out + 2, s + 1); }
    return 1;
}

static int sylMatchSeg(const char *syl, int g, char *letters) {
    if (segJunk[g]) return 0;
    int L = segE[g] - segS[g]; while (L > 0 && sep[segS[g] + L - 1]) L--;
    char v[10];
    for (int k = 0; k < 2; k++) {
        if (!variant(syl, k, v)) continue;
        int vl = strlen(v);
        int open = segPart[g] || g == nseg - 1; /* the last syllable may still be typed on */
        if ((vl == L || (open && vl > L)) && fits(v, L, segS[g])) { if (letters) memcpy(letters, v, L); return vl == L ? 2 : 1; }
    }
    return 0;
}

static const char *wtext(int i) { return useTrad ? words[i].trad : words[i].text; }

static int exact[1 << 12];
static int wordMatchAt(int wi, int g) { /* 0 no match, 1 some syllable only begun, 2 all exact */
    const Word *w = &words[wi]; int r = 2;
    if (g + w->n > nseg) return 0;
    for (int j = 0; j < w->n; j++) { int m = sylMatchSeg(w->syl[j], g + j, NULL); if (!m) return 0; if (m < r) r = m; }
    if (wi < (1 << 12)) exact[wi] = r;
    return r;
}

static void recordLetters(const Word *w, int g, char *dst) {
    for (int j = 0; j < w->n; j++) sylMatchSeg(w->syl[j], g + j, dst + segS[g + j]);
}

static int better(int a, int b) { /* is word a ranked before b */
    if (words[a].n != words[b].n) return words[a].n > words[b].n;
    if (a < (1 << 12) && b < (1 << 12) && exact[a] != exact[b]) return exact[a] > exact[b];
    return words[a].freq > words[b].freq;
}

static void segLetters(int g, char *out) { /* letters of a segment as the decoder shows them */
    int k = 0;
    for (int p = segS[g]; p < segE[g]; p++) {
        if (sep[p]) continue;
        char c = fixL[p] ? fixL[p] : pinL[p] ? pinL[p] : sentL[p];
        if (!c) { unsigned m = mask[p]; c = raw[p]; for (int i = 0; i < 26; i++) if (m & (1u << i)) { c = 'a' + i; break; } }
        out[k++] = c;
    }
    out[k] = 0;
}

static void compute(void) {
    for (int i = 0; i < nch; i++) free(chText[i]);
    nch = 0; nextSpl = -1; sentNW = 0; sentence[0] = 0;
    memset(sentL, 0, sizeof sentL);
    segment();
    if (n == 0) return;
    /* words at the first unfixed segment */
    int cand[MAXCH], nc = 0;
    if (F < nseg) for (int i = 0; i < nwords; i++) if (wordMatchAt(i, F)) {
        int dup = 0;
        for (int j = 0; j < nc; j++) if (!strcmp(wtext(cand[j]), wtext(i))) { if (better(i, cand[j])) cand[j] = i; dup = 1; break; }
        if (!dup && nc < MAXCH - 1) cand[nc++] = i;
    }
    for (int i = 1; i < nc; i++) for (int j = i; j > 0 && better(cand[j], cand[j - 1]); j--) { int t = cand[j]; cand[j] = cand[j - 1]; cand[j - 1] = t; }
    /* sentence: best word at each point */
    for (int g = F; g < nseg;) {
        int best = -1;
        for (int i = 0; i < nwords; i++) if (wordMatchAt(i, g) && (best < 0 || better(i, best))) best = i;
        if (best >= 0) { strcat(sentence, wtext(best)); recordLetters(&words[best], g, sentL); sentW[sentNW++] = best; g += words[best].n; }
        else { char l[MAXPOS + 1]; segLetters(g, l); strcat(sentence, l); sentW[sentNW++] = -1; g++; }
    }
    char first[2048]; snprintf(first, sizeof first, "%s%s", (digitMode && F < nseg) ? "" : fixedText, sentence);
    chText[nch] = strdup(first); chWord[nch++] = -1;
    for (int i = 0; i < nc && nch < MAXCH; i++) {
        if (!strcmp(wtext(cand[i]), sentence)) continue;
        chText[nch] = strdup(wtext(cand[i])); chWord[nch++] = cand[i];
    }
}

static void resetAll(void) {
    n = 0; F = 0; fixedEnd = 0; npin = 0; nseg = 0; nchain = 0;
    fixedText[0] = 0; lastChoice[0] = 0;
    memset(pinL, 0, sizeof pinL); memset(fixL, 0, sizeof fixL);
    compute();
}

static void learn(const char *py, const char *text) {
    int at = findWord(py, text);
    if (at >= 0) { words[at].freq += 10; words[at].user = 1; } else addWord(py, text, text, 600, 1);
    if (userPath[0]) { FILE *f = fopen(userPath, "a"); if (f) { fprintf(f, "%s %s 10\n", py, text); fclose(f); } }
}

static void wordPy(const Word *w, char *out) { out[0] = 0; for (int j = 0; j < w->n; j++) { if (j) strcat(out, "'"); strcat(out, w->syl[j]); } }

static int total(void) { return nch; }

static int choose(int id) {
    if (id < 0 || id >= nch || F >= nseg) return total();
    int g0 = F;
    if (id == 0) {
        for (int i = 0; i < sentNW; i++) if (sentW[i] >= 0) { chainW[nchain < MAXSEG ? nchain++ : nchain - 1] = sentW[i]; words[sentW[i]].freq += 1; }
        for (int p = segS[F]; p < n; p++) fixL[p] = sentL[p];
        strcat(fixedText, sentence); F = nseg;
    } else {
        const Word *w = &words[chWord[id]];
        recordLetters(w, F, fixL);
        strcat(fixedText, w->text); F += w->n;
        chainW[nchain < MAXSEG ? nchain++ : nchain - 1] = chWord[id];
        if (nchain == 1) { char py[128]; wordPy(w, py); learn(py, w->text); }
    }
    fixedEnd = segE[F - 1];
    int k = 0;
    for (int g = g0; g < F; g++) { char l[MAXPOS + 1]; segLetters(g, l); for (char *c = l; *c; c++) if (*c != '\'') lastChoice[k++] = *c; }
    lastChoice[k] = 0;
    if (F >= nseg && nchain > 1) { /* a phrase made of several choices becomes a user word */
        char py[256] = "", t[256] = ""; int ok = 1;
        for (int i = 0; i < nchain; i++) { char p1[128]; wordPy(&words[chainW[i]], p1); if (strlen(py) + strlen(p1) > 120) ok = 0; if (i) strcat(py, "'"); strncat(py, p1, 128); strncat(t, words[chainW[i]].text, 64); }
        if (ok && utf8len(t) <= MAXSYL && strlen(t) < 64) learn(py, t);
    }
    int j = 0; for (int i = 0; i < npin; i++) if (pinS[i] >= fixedEnd) { pinS[j] = pinS[i]; pinN[j++] = pinN[i]; } npin = j;
    compute();
    return total();
}

static int loadStrokes(const char *p) {
    FILE *f = fopen(p, "r");
    nstrokes = 0; if (!f) return 0;
    char line[256];
    while (fgets(line, sizeof line, f)) {
        strokes = realloc(strokes, (nstrokes + 1) * sizeof(Stroke));
        if (line[0] != '#' && sscanf(line, "%7s %39s", strokes[nstrokes].ch, strokes[nstrokes].code) == 2) nstrokes++;
    }
    fclose(f);
    return nstrokes;
}

static int strokeFits(const char *code, const char *in, size_t l) { /* the strokes typed begin the code; 6 stands for any stroke */
    for (size_t i = 0; i < l; i++) if (!code[i] || (in[i] != '6' && in[i] != code[i])) return 0;
    return 1;
}

/* type dictionaries: the JNI calls queue their words, the decoder applies them before a search */
typedef struct { int slot, save; long before; char text[64], spell[128]; } TypeOp; /* a word to add, or (no text) words to drop */
static TypeOp *ops; static int nops;
static pthread_mutex_t opLock = PTHREAD_MUTEX_INITIALIZER;
static char typePath[16][512];

static void queueOp(int slot, long before, const char *text, const char *spell, int save) {
    pthread_mutex_lock(&opLock);
    ops = realloc(ops, (nops + 1) * sizeof(TypeOp));
    TypeOp *o = &ops[nops++];
    o->slot = slot; o->before = before; o->save = save;
    snprintf(o->text, sizeof o->text, "%s", text ? text : ""); snprintf(o->spell, sizeof o->spell, "%s", spell ? spell : "");
    pthread_mutex_unlock(&opLock);
}

static const char *charPy(const char *ch) { /* the reading map first, then the most frequent single-character word */
    int best = -1;
    for (int i = 0; i < nreadings; i++) if (!strcmp(readings[i].ch, ch)) return readings[i].py;
    for (int i = 0; i < nwords; i++) if (words[i].n == 1 && !strcmp(words[i].text, ch) && (best < 0 || words[i].freq > words[best].freq)) best = i;
    return best >= 0 ? words[best].syl[0] : NULL;
}

static int splitSpelling(const char *s, int k, char *out) { /* s as k syllables joined by ' */
    if (!*s || !k) return !*s && !k;
    size_t o = strlen(out);
    for (int l = strlen(s) < 6 ? strlen(s) : 6; l > 0; l--) {
        if (sylIndex(s, l) < 0) continue;
        if (o) strcat(out, "'");
        strncat(out, s, l);
        if (splitSpelling(s + l, k - 1, out)) return 1;
        out[o] = 0;
    }
    return 0;
}

/* a type word takes the spelling given with it (dagongren, or da'gong'ren) or else the readings of its characters */
static void addTypeWord(const TypeOp *o) {
    int chars = utf8len(o->text), seps = 0;
    char py[128] = "";
    for (const char *c = o->spell; *c; c++) seps += *c == '\'';
    if (chars < 1 || chars > MAXSYL) return;
    if (seps && seps == chars - 1) snprintf(py, sizeof py, "%s", o->spell);
    else if (seps || !splitSpelling(o->spell, chars, py)) for (const char *c = o->text; *c;) {
        int cl = 1; while ((c[cl] & 0xC0) == 0x80) cl++;
        char ch[8] = ""; memcpy(ch, c, cl < 7 ? cl : 7);
        const char *r = charPy(ch);
        if (!r) return;
        if (py[0]) strcat(py, "'");
        strcat(py, r);
        c += cl;
    }
    int at = findWord(py, o->text);
    if (at >= 0 && words[at].dict == o->slot + 1) { words[at].at = time(NULL); return; }
    addWord(py, o->text, o->text, 500, 0);
    words[nwords - 1].dict = o->slot + 1; words[nwords - 1].at = time(NULL);
    if (o->save && typePath[o->slot][0]) { FILE *f = fopen(typePath[o->slot], "a"); if (f) { fprintf(f, "%s %s\n", o->text, py); fclose(f); } }
}

static void applyOps(void) {
    pthread_mutex_lock(&opLock);
    for (int k = 0; k < nops; k++) {
        if (ops[k].text[0]) { addTypeWord(&ops[k]); continue; }
        int j = 0; /* drop the slot's words, or those added before the time given */
        for (int i = 0; i < nwords; i++) if (words[i].dict != ops[k].slot + 1 || (ops[k].before && words[i].at >= ops[k].before)) words[j++] = words[i];
        nwords = j;
    }
    nops = 0;
    pthread_mutex_unlock(&opLock);
}

/* raw input positions; keepUntil = positions that must stay compatible to keep the fixed part and pins */
static void setInput(const char *in, int digits) {
    char r[MAXPOS + 1]; unsigned m[MAXPOS]; char s[MAXPOS]; int k = 0;
    for (const char *c = in; *c && k < MAXPOS; c++) {
        char ch = *c;
        if (ch == ' ' && !digits) continue;
        if (ch >= 'A' && ch <= 'Z') ch += 32;
        r[k] = ch; s[k] = (ch == '\'' || (digits && (ch == '1' || ch == ' ')));
        m[k] = (digits && ch >= '2' && ch <= '9') ? 0 : bit(ch);
        if (digits && ch >= '2' && ch <= '9') for (const char *l = KEYS[ch - '0']; *l; l++) m[k] |= bit(*l);
        k++;
    }
    if (digits != digitMode) { digitMode = digits; resetAll(); }
    int keep = 0; for (int i = 0; i < npin; i++) if (pinS[i] + pinN[i] > keep) keep = pinS[i] + pinN[i];
    if (fixedEnd > keep) keep = fixedEnd;
    int ok = keep <= k;
    for (int i = 0; ok && i < keep; i++) ok = (r[i] == raw[i]) || (s[i] == sep[i] && m[i] && (m[i] & mask[i]) == m[i]);
    if (!ok) { F = 0; fixedEnd = 0; npin = 0; nchain = 0; fixedText[0] = 0; memset(pinL, 0, sizeof pinL); memset(fixL, 0, sizeof fixL); }
    n = k; memcpy(raw, r, k); raw[k] = 0; memcpy(mask, m, sizeof(unsigned) * k); memcpy(sep, s, k);
    for (int i = k; i < MAXPOS; i++) { pinL[i] = 0; fixL[i] = 0; }
    applyOps();
    compute();
}

static int firstFree(void) {
    int q = fixedEnd;
    for (int i = 0; i < npin; i++) if (pinS[i] + pinN[i] > q) q = pinS[i] + pinN[i];
    while (q < n && sep[q]) q++;
    return q;
}

static void computeNextSpl(void) {
    if (nextSpl >= 0) return;
    nextSpl = 0;
    int q = firstFree(); if (q >= n) return;
    int lim = q; while (lim < n && !sep[lim]) lim++;
    int idx[512], ni = 0;
    for (int i = 0; i < nsyls && ni < 512; i++) { int l = strlen(syls[i]); if (l >= 2 && l <= lim - q && fits(syls[i], l, q)) idx[ni++] = i; }
    for (int i = 1; i < ni; i++) for (int j = i; j > 0; j--) {
        int a = idx[j], b = idx[j - 1], la = strlen(syls[a]), lb = strlen(syls[b]);
        if (la > lb || (la == lb && sylFreq[a] > sylFreq[b])) { idx[j] = b; idx[j - 1] = a; } else break;
    }
    for (int i = 0; i < ni && nextSpl < 48; i++) strcpy(nextSplS[nextSpl++], syls[idx[i]]);
    for (int i = 0; i < 26 && nextSpl < 64; i++) if (mask[q] & (1u << i)) { nextSplS[nextSpl][0] = 'a' + i; nextSplS[nextSpl++][1] = 0; }
}

static char *bytesArg(JNIEnv *env, jbyteArray a, char *buf, int cap) {
    buf[0] = 0; if (!a) return buf;
    int len = (*env)->GetArrayLength(env, a); if (len > cap - 1) len = cap - 1;
    (*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *)buf); buf[len] = 0;
    return buf;
}

static jintArray splStart(JNIEnv *env) {
    jint a[MAXSEG + 2]; a[0] = nseg;
    for (int g = 0; g < nseg; g++) a[g + 1] = segS[g];
    a[nseg + 1] = nseg ? segE[nseg - 1] : n;
    jintArray r = (*env)->NewIntArray(env, nseg + 2);
    (*env)->SetIntArrayRegion(env, r, 0, nseg + 2, a);
    return r;
}

static jstring choiceMore(JNIEnv *env, int from, int to) {
    if (to > nch - 1) to = nch - 1;
    if (from < 0) from = 0;
    size_t cap = 16; for (int i = from; i <= to; i++) cap += strlen(chText[i]) + 1;
    char *b = calloc(cap, 1);
    for (int i = from; i <= to; i++) { if (i > from) strcat(b, "@"); strcat(b, chText[i]); }
    jstring r = (*env)->NewStringUTF(env, b); free(b); return r;
}

#ifndef DECODER_ONLY
#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_huawei_lm_intelligent_ImeCHSEngine_##name
#define A JNIEnv *env, jclass cls

FN(jboolean, nativeImOpenDecoder)(A, jbyteArray dict, jbyteArray user) {
    char p[512];
    nwords = 0; nsyls = 0;
    int ok = loadDict(bytesArg(env, dict, p, sizeof p), 0) > 0;
    bytesArg(env, user, userPath, sizeof userPath);
    if (ok && userPath[0]) loadDict(userPath, 1);
    resetAll();
    return ok;
}
FN(jboolean, nativeImCloseDecoder)(A) { resetAll(); free(words); words = NULL; nwords = capwords = 0; nsyls = 0; return JNI_TRUE; }
FN(void, nativeImOpenVocabulary)(A, jstring s) { }
FN(void, nativeImOpenPredictTrie)(A, jstring s) { }
FN(void, nativeImOpenDataReportTaskIdMap)(A, jstring s) { }
FN(jboolean, nativeImSavePredictionTrie)(A) { return JNI_TRUE; }
FN(void, nativeImSetPredictionTrieEnable)(A, jboolean b) { predictEnable = b; }
FN(jboolean, nativeImCleanPredictionTrie)(A) { npredict = 0; return JNI_TRUE; }
FN(void, nativeImSetFuzzyMode)(A, jint m) { fuzzy = m; if (n) compute(); }
FN(jint, nativeImGetFuzzyMode)(A) { return fuzzy; }
/* slot i takes the words of its file ("word spelling" lines), which is made when missing and keeps the words added */
FN(jboolean, nativeImSetTypeDict)(A, jbyteArray p, jint i, jboolean t) {
    if (i < 0 || i >= 16) return JNI_FALSE;
    char path[512], line[512], w[64], spl[128];
    bytesArg(env, p, path, sizeof path);
    queueOp(i, 0, NULL, NULL, 0);
    FILE *f = fopen(path, "r");
    while (f && fgets(line, sizeof line, f)) { spl[0] = 0; if (line[0] != '#' && sscanf(line, "%63s %127s", w, spl) >= 1) queueOp(i, 0, w, spl, 0); }
    if (f) fclose(f);
    f = fopen(path, "a");
    snprintf(typePath[i], sizeof typePath[i], "%s", f ? path : "");
    if (f) fclose(f);
    return f != NULL;
}
FN(jboolean, nativeImFreeTypeDict)(A, jint i) {
    if (i < 0 || i >= 16) return JNI_FALSE;
    typePath[i][0] = 0; queueOp(i, 0, NULL, NULL, 0);
    return JNI_TRUE;
}
/* drops the words slot a took more than b seconds ago */
FN(void, nativeImClearTypeDict)(A, jint a, jint b) { if (a >= 0 && a < 16) queueOp(a, time(NULL) - b, NULL, NULL, 0); }
/* the words of a JSON list [{"word":"...","extraInfo":"..."},...]: spelled by the extra info when it is their
 * spelling, else by the readings of their characters */
FN(jboolean, nativeImAddTypesDictByPinyin)(A, jstring json, jint i) {
    if (i < 0 || i >= 16 || !json) return JNI_FALSE;
    const char *s = (*env)->GetStringUTFChars(env, json, NULL);
    int k = 0;
    for (const char *c = strstr(s, "\"word\":\""); c; c = strstr(c, "\"word\":\"")) {
        c += 8;
        const char *e = strchr(c, '"'); if (!e) break;
        char w[64], x[128] = "";
        snprintf(w, sizeof w, "%.*s", (int)(e - c < 63 ? e - c : 63), c);
        const char *next = strstr(e, "\"word\":\""), *xi = strstr(e, "\"extraInfo\":\"");
        if (xi && (!next || xi < next)) { xi += 13; const char *xe = strchr(xi, '"'); if (xe) snprintf(x, sizeof x, "%.*s", (int)(xe - xi < 127 ? xe - xi : 127), xi); }
        queueOp(i, 0, w, x, 1); k++;
        c = e;
    }
    (*env)->ReleaseStringUTFChars(env, json, s);
    return k > 0;
}
FN(void, nativeImSetPredictTypeDictIndex)(A, jintArray a) { }
FN(jboolean, nativeImFlushCache)(A) { return JNI_TRUE; }
FN(void, nativeImDynamicDeleteUserDict)(A) { }
FN(void, nativeImSetParseSingleCandidates)(A, jboolean b) { parseSingle = b; }

FN(jint, nativeImInitWfst)(A, jstring wfst, jstring duo) {
    const char *p = (*env)->GetStringUTFChars(env, duo, NULL);
    FILE *f = fopen(p, "r"); (*env)->ReleaseStringUTFChars(env, duo, p);
    if (!f) return -1;
    char line[256]; nreadings = 0;
    while (fgets(line, sizeof line, f)) {
        readings = realloc(readings, (nreadings + 1) * sizeof(Reading));
        if (line[0] != '#' && sscanf(line, "%7s %7s", readings[nreadings].ch, readings[nreadings].py) == 2) nreadings++;
    }
    fclose(f);
    return 0;
}

/* 26-key */
FN(jint, nativeImSearch)(A, jbyteArray sz, jint mode) {
    char in[1024], r[MAXPOS + 1]; int k = 0;
    bytesArg(env, sz, in, sizeof in);
    for (char *t = in; *t && k < MAXPOS;) {
        char *e = strchr(t, '@'); if (e) *e = 0;
        if (strchr(t, ':')) r[k++] = t[0]; else for (char *c = t; *c && k < MAXPOS; c++) r[k++] = *c;
        if (!e) break;
        t = e + 1;
    }
    r[k] = 0;
    setInput(r, 0);
    return total();
}
FN(jstring, nativeImGetChoiceMore)(A, jint from, jint to) { return choiceMore(env, from, to); }
FN(jstring, nativeImGetChoice)(A, jint id) { return (*env)->NewStringUTF(env, id >= 0 && id < nch ? chText[id] : ""); }
FN(jint, nativeImChoose)(A, jint id) { return choose(id); }
FN(jintArray, nativeImGetSplStart)(A) { return splStart(env); }
FN(jint, nativeImGetFixedLen)(A) { return F; }
FN(jint, nativeImGetFixedHasEnLen)(A) {
    if (digitMode) return 0;
    int k = 0; for (const unsigned char *c = (const unsigned char *)fixedText; *c; c++) if ((*c & 0xC0) != 0x80) k += (*c >= 0xF0) ? 2 : 1;
    return k;
}
FN(jstring, nativeImGetPyStr)(A, jboolean fixed) { return (*env)->NewStringUTF(env, raw); }
FN(jstring, nativeImGetLastChoicePyStr)(A) { return (*env)->NewStringUTF(env, lastChoice); }
FN(void, nativeImResetSearch)(A) { resetAll(); }

/* 9-key */
FN(jint, nativeImDigitSearch)(A, jbyteArray sz, jint len) { char in[MAXPOS + 1]; setInput(bytesArg(env, sz, in, sizeof in), 1); return total(); }
FN(jint, nativeImDigitParseSingleCandidates)(A, jboolean click) { return total(); }
FN(jstring, nativeImDigitGetChoiceMore)(A, jint from, jint to) { return choiceMore(env, from, to); }
FN(jint, nativeImDigitChoose)(A, jint id) { return choose(id); }
FN(jintArray, nativeImDigitGetSplStart)(A) { return splStart(env); }
FN(jint, nativeImDigitGetFixedHzsLen)(A) { return F; }
FN(jint, nativeImDigitGetNextSplNum)(A) { computeNextSpl(); return nextSpl; }
FN(jstring, nativeImDigitGetNextSpl)(A, jint i) { computeNextSpl(); return (*env)->NewStringUTF(env, i >= 0 && i < nextSpl ? nextSplS[i] : ""); }
FN(jint, nativeImDigitChooseSpl)(A, jint i) {
    computeNextSpl();
    if (i < 0 || i >= nextSpl || npin >= MAXPIN) return total();
    int q = firstFree(), l = strlen(nextSplS[i]);
    pinS[npin] = q; pinN[npin++] = l;
    for (int k = 0; k < l; k++) pinL[q + k] = nextSplS[i][k];
    compute();
    return total();
}
FN(jint, nativeImDigitGetFixedLen)(A) { int k = 0; for (int i = 0; i < npin; i++) k += pinN[i]; return k; }
FN(jstring, nativeImDigitGetPyStr)(A, jboolean decoded) {
    char out[MAXPOS + 1];
    for (int p = 0; p < n; p++) {
        char c = sep[p] ? '\'' : fixL[p] ? fixL[p] : pinL[p] ? pinL[p] : sentL[p];
        if (!c) { c = raw[p]; for (int i = 0; i < 26; i++) if (mask[p] & (1u << i)) { c = 'a' + i; break; } }
        out[p] = c;
    }
    out[n] = 0;
    return (*env)->NewStringUTF(env, out);
}
FN(void, nativeImDigitDeleteFixedSpell)(A) {
    if (npin == 0) return;
    npin--; for (int k = 0; k < pinN[npin]; k++) pinL[pinS[npin] + k] = 0;
    compute();
}
FN(void, nativeImDigitResetSearch)(A) { resetAll(); }

/* stroke */
FN(jboolean, nativeImLoadStrokeDict)(A, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int k = loadStrokes(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return k > 0;
}
FN(void, nativeImCloseStrokeDict)(A) { free(strokes); strokes = NULL; nstrokes = 0; nstrokeHit = 0; }
FN(jint, nativeImStrokeSearch)(A, jstring in) {
    const char *s = (*env)->GetStringUTFChars(env, in, NULL);
    size_t l = strlen(s); nstrokeHit = 0;
    for (size_t len = l; len < 40; len++) /* shorter codes (closer to the input) first */
        for (int i = 0; i < nstrokes && nstrokeHit < 1024; i++)
            if (l && strlen(strokes[i].code) == len && strokeFits(strokes[i].code, s, l)) strokeHit[nstrokeHit++] = i;
    (*env)->ReleaseStringUTFChars(env, in, s);
    return nstrokeHit;
}
FN(jstring, nativeImStrokeGetCandidatesMore)(A, jint from, jint to) {
    char b[8192] = "";
    if (to > nstrokeHit - 1) to = nstrokeHit - 1;
    for (int i = from < 0 ? 0 : from; i <= to; i++) { if (i > from) strcat(b, "@"); strcat(b, strokes[strokeHit[i]].ch); }
    return (*env)->NewStringUTF(env, b);
}

/* association after a commit */
FN(jboolean, nativeImResetPrediction)(A) { npredict = 0; return JNI_TRUE; }
FN(void, nativeImClearContextCandidate)(A) { npredict = 0; }
FN(jint, nativeImGetPredictsNum)(A, jstring text, jint first) {
    const char *t = (*env)->GetStringUTFChars(env, text, NULL);
    int chars = utf8len(t); npredict = 0;
    applyOps();
    for (int L = chars < 4 ? chars : 4; L >= 1; L--) {
        const char *suf = t; for (int skip = chars - L; skip > 0; suf++) if ((suf[1] & 0xC0) != 0x80) skip--;
        size_t sl = strlen(suf);
        int hit[512], nh = 0;
        for (int i = 0; i < nwords && nh < 512; i++) if (strlen(words[i].text) > sl && !strncmp(words[i].text, suf, sl)) hit[nh++] = i;
        for (int i = 1; i < nh; i++) for (int j = i; j > 0 && words[hit[j]].freq > words[hit[j - 1]].freq; j--) { int x = hit[j]; hit[j] = hit[j - 1]; hit[j - 1] = x; }
        for (int i = 0; i < nh && npredict < 64; i++) {
            const char *rest = words[hit[i]].text + sl; int dup = 0;
            for (int j = 0; j < npredict; j++) if (!strcmp(predict[j], rest)) dup = 1;
            if (!dup) snprintf(predict[npredict++], 64, "%s", rest);
        }
    }
    (*env)->ReleaseStringUTFChars(env, text, t);
    return npredict;
}
FN(jstring, nativeImGetPredictItem)(A, jint i) {
    char b[80] = "";
    if (i >= 0 && i < npredict) snprintf(b, sizeof b, "%s@0", predict[i]);
    return (*env)->NewStringUTF(env, b);
}
FN(jstring, nativeImGetPyByHz)(A, jstring hz) {
    const char *t = (*env)->GetStringUTFChars(env, hz, NULL);
    char out[1024] = "";
    for (const char *c = t; *c && strlen(out) < 1000;) {
        int cl = 1; while ((c[cl] & 0xC0) == 0x80) cl++;
        char ch[8] = ""; memcpy(ch, c, cl < 7 ? cl : 7);
        const char *py = charPy(ch);
        strcat(out, py ? py : ch);
        c += cl;
    }
    (*env)->ReleaseStringUTFChars(env, hz, t);
    return (*env)->NewStringUTF(env, out);
}
#endif
