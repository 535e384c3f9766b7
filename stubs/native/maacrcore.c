/*
 * Stand-in for the maker's fingerprint engine libMAACRCore (not available): the native methods of
 * com.talsara.acr.mediaplus.MediaPlusManager. The DNA is a per-frame 32-bit sub-fingerprint (Haitsma-Kalker):
 * 1024-sample frames every rate/32 samples, 33 log-spaced bands from 300 to 3000 Hz, bit m set when the energy
 * difference of bands m and m+1 grew since the previous frame. PDNA = the sub-fingerprints of the last window,
 * MDNA = (time ms, sub-fingerprint) pairs of the same frames. No licence check.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define N 1024                      /* frame length */
#define BANDS 33
#define FPS 32                      /* frames per second */
#define ERR_NULL ((jint) 0x80041001)
#define ERR_ALLOC ((jint) 0x80041002)
#define ERR_OPEN ((jint) 0x80041020)
#define ERR_NO_PROP ((jint) 0x80044001)
#define ERR_FORMAT ((jint) 0x80044517)

typedef struct {
    int channels, rate, bytes, isFloat, hop, window;
    int edge[BANDS + 1];            /* band edges in FFT bins */
    float pend[N];                  /* samples waiting for a full frame */
    int npend;
    double prev[BANDS];
    long frames;                    /* frames analysed since the start */
    uint32_t *dna;                  /* ring of the last window's sub-fingerprints */
    int cap, count, next;
} Engine;

static float cosT[N / 2], sinT[N / 2], hann[N];

jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    for (int i = 0; i < N / 2; i++) {
        cosT[i] = cos(2 * M_PI * i / N);
        sinT[i] = -sin(2 * M_PI * i / N);
    }
    for (int i = 0; i < N; i++) hann[i] = 0.5 - 0.5 * cos(2 * M_PI * i / N);
    return JNI_VERSION_1_6;
}

/* power spectrum pw[0..n/2) of n (<= N, a power of 2) Hann-windowed real samples: an n/2-point complex FFT of the
 * even/odd sample pairs, then split */
static void spectrum(const float *x, int n, float *pw) {
    int h = n / 2;
    float re[N / 2], im[N / 2];
    for (int i = 0, j = 0; i < h; i++) {
        re[j] = x[2 * i] * hann[2 * i * (N / n)];
        im[j] = x[2 * i + 1] * hann[(2 * i + 1) * (N / n)];
        int bit = h >> 1;
        for (; j & bit; bit >>= 1) j ^= bit;
        j ^= bit;
    }
    for (int len = 2; len <= h; len <<= 1)
        for (int i = 0; i < h; i += len)
            for (int k = 0; k < len / 2; k++) {
                float wr = cosT[k * (N / len)], wi = sinT[k * (N / len)];
                int a = i + k, b = a + len / 2;
                float tr = re[b] * wr - im[b] * wi, ti = re[b] * wi + im[b] * wr;
                re[b] = re[a] - tr; im[b] = im[a] - ti;
                re[a] += tr; im[a] += ti;
            }
    for (int k = 0; k < h; k++) {
        int m = (h - k) % h;
        float er = (re[k] + re[m]) / 2, ei = (im[k] - im[m]) / 2;     /* transform of the even samples */
        float orr = (im[k] + im[m]) / 2, oi = (re[m] - re[k]) / 2;    /* of the odd samples */
        float wr = cosT[k * (N / n)], wi = sinT[k * (N / n)];
        float xr = er + wr * orr - wi * oi, xi = ei + wr * oi + wi * orr;
        pw[k] = xr * xr + xi * xi;
    }
}

static void frame(Engine *e) {
    float p[N];
    double band[BANDS];
    uint32_t bits = 0;
    spectrum(e->pend, N, p);
    for (int b = 0; b < BANDS; b++) {
        band[b] = 0;
        for (int k = e->edge[b]; k < e->edge[b + 1]; k++) band[b] += p[k];
    }
    for (int m = 0; m < BANDS - 1; m++)
        if (band[m] - band[m + 1] - (e->prev[m] - e->prev[m + 1]) > 0) bits |= 1u << m;
    if (e->frames++ > 0) {
        e->dna[e->next] = bits;
        e->next = (e->next + 1) % e->cap;
        if (e->count < e->cap) e->count++;
    }
    memcpy(e->prev, band, sizeof band);
}

static void feed(Engine *e, float s) {
    e->pend[e->npend++] = s;
    if (e->npend == N) {
        frame(e);
        memmove(e->pend, e->pend + e->hop, (N - e->hop) * sizeof(float));
        e->npend = N - e->hop;
    }
}

/* interleaved PCM in the set format -> mono samples */
static jint extract(Engine *e, const unsigned char *d, long len) {
    if (!e) return ERR_NULL;
    if (!e->rate) return ERR_NO_PROP;
    if (e->bytes != (e->isFloat ? 4 : 2)) return ERR_FORMAT;
    int step = e->bytes * e->channels;
    for (long i = 0; i + step <= len; i += step) {
        float s = 0;
        for (int c = 0; c < e->channels; c++) {
            const unsigned char *q = d + i + c * e->bytes;
            if (e->isFloat) { float f; memcpy(&f, q, 4); s += f * 32768; }
            else s += (int16_t) (q[0] | q[1] << 8);
        }
        feed(e, s / e->channels);
    }
    return e->count > 0 ? 0 : 1;
}

static jint setWindow(Engine *e, int seconds) {
    uint32_t *d = calloc((size_t) seconds * FPS, sizeof *d);
    if (!d) return ERR_ALLOC;
    free(e->dna);
    e->dna = d;
    e->cap = seconds * FPS;
    e->window = seconds;
    e->count = e->next = 0;
    return 0;
}

static jint setProperties(Engine *e, int channels, int rate, int bytes, int isFloat) {
    if (!e) return ERR_NULL;
    if (channels < 1 || rate < 6000) return ERR_FORMAT;
    e->channels = channels; e->rate = rate; e->bytes = bytes; e->isFloat = isFloat;
    e->hop = rate / FPS;
    for (int b = 0; b <= BANDS; b++) e->edge[b] = (int) lround(300 * pow(10, (double) b / BANDS) * N / rate);
    return 0;
}

#define FN(name) Java_com_talsara_acr_mediaplus_MediaPlusManager_##name
#define ENGINE(p) ((Engine *) (intptr_t) (p))

JNIEXPORT jint JNICALL FN(initialize)(JNIEnv *env, jobject self, jlongArray out, jint sdk, jstring pkg, jint pkgLen) {
    Engine *e = calloc(1, sizeof *e);
    if (!e || setWindow(e, 10)) return ERR_ALLOC;
    jlong p = (jlong) (intptr_t) e;
    (*env)->SetLongArrayRegion(env, out, 0, 1, &p);
    return 0;
}

JNIEXPORT jint JNICALL FN(uninitialize)(JNIEnv *env, jobject self, jlong p) {
    if (!p) return ERR_NULL;
    free(ENGINE(p)->dna);
    free(ENGINE(p));
    return 0;
}

JNIEXPORT jint JNICALL FN(setPropertiesForPCMBuffer)(JNIEnv *env, jobject self, jlong p, jint ch, jint rate, jint bytes,
                                             jboolean isFloat, jboolean ignore) {
    return setProperties(ENGINE(p), ch, rate, bytes, isFloat);
}

JNIEXPORT jint JNICALL FN(setExtractType)(JNIEnv *env, jobject self, jlong p, jint mode, jint type) {
    return p ? 0 : ERR_NULL;        /* both DNA kinds are always made */
}

JNIEXPORT jint JNICALL FN(extractDNAFromBuffer__J_3BI)(JNIEnv *env, jobject self, jlong p, jbyteArray data, jint len) {
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    jint ret = extract(ENGINE(p), (unsigned char *) d, len);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL FN(extractDNAFromBuffer__J_3BIIIIZZ)(JNIEnv *env, jobject self, jlong p, jbyteArray data, jint len,
                                                    jint ch, jint rate, jint bytes, jboolean isFloat, jboolean ignore) {
    jint ret = setProperties(ENGINE(p), ch, rate, bytes, isFloat);
    return ret ? ret : FN(extractDNAFromBuffer__J_3BI)(env, self, p, data, len);
}

/* a 16-bit PCM WAV file, from startMs for durationMs (-1: to the end) */
JNIEXPORT jint JNICALL FN(extractDNAFromFile__JLjava_lang_String_2IIZ)(JNIEnv *env, jobject self, jlong p, jstring path,
                                                               jint startMs, jint durationMs, jboolean ignore) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (!f) return ERR_OPEN;
    unsigned char h[8], fmt[16];
    uint32_t size;
    jint ret = ERR_FORMAT;
    fseek(f, 12, SEEK_SET);
    while (fread(h, 1, 8, f) == 8) {
        size = h[4] | h[5] << 8 | h[6] << 16 | (uint32_t) h[7] << 24;
        if (!memcmp(h, "fmt ", 4) && size >= 16 && fread(fmt, 1, 16, f) == 16) {
            ret = setProperties(ENGINE(p), fmt[2], fmt[4] | fmt[5] << 8 | fmt[6] << 16, fmt[14] / 8, 0);
            fseek(f, size - 16, SEEK_CUR);
        } else if (!memcmp(h, "data", 4) && ret == 0) {
            long from = (long) startMs * ENGINE(p)->rate / 1000 * ENGINE(p)->bytes * ENGINE(p)->channels;
            long len = durationMs < 0 ? (long) size - from
                     : (long) durationMs * ENGINE(p)->rate / 1000 * ENGINE(p)->bytes * ENGINE(p)->channels;
            unsigned char *d = len > 0 ? malloc(len) : NULL;
            fseek(f, from, SEEK_CUR);
            ret = d ? extract(ENGINE(p), d, (long) fread(d, 1, len, f)) : ERR_FORMAT;
            free(d);
            break;
        } else fseek(f, size, SEEK_CUR);
    }
    fclose(f);
    return ret;
}

JNIEXPORT jint JNICALL FN(extractDNAFromFile__JLjava_lang_String_2)(JNIEnv *env, jobject self, jlong p, jstring path) {
    return FN(extractDNAFromFile__JLjava_lang_String_2IIZ)(env, self, p, path, 0, -1, 0);
}

JNIEXPORT jint JNICALL FN(getDNACount)(JNIEnv *env, jobject self, jlong p, jintArray offline, jintArray online) {
    if (!p) return ERR_NULL;
    jint n = ENGINE(p)->count;
    (*env)->SetIntArrayRegion(env, offline, 0, 1, &n);
    (*env)->SetIntArrayRegion(env, online, 0, 1, &n);
    return 0;
}

JNIEXPORT jint JNICALL FN(getDNA)(JNIEnv *env, jobject self, jlong p, jintArray offCnt, jintArray mdna, jintArray onCnt,
                          jintArray pdna) {
    Engine *e = ENGINE(p);
    if (!e) return ERR_NULL;
    jint n = e->count, first = (e->next - n + e->cap) % e->cap;
    long frame0 = e->frames - n;    /* frame index of the oldest sub-fingerprint */
    jint *m = malloc((size_t) (2 * n + 1) * sizeof *m), *q = malloc((size_t) (n + 1) * sizeof *q);
    if (!m || !q) { free(m); free(q); return ERR_ALLOC; }
    for (int i = 0; i < n; i++) {
        q[i] = (jint) e->dna[(first + i) % e->cap];
        m[2 * i] = (jint) ((frame0 + i) * e->hop * 1000 / e->rate);
        m[2 * i + 1] = q[i];
    }
    (*env)->SetIntArrayRegion(env, mdna, 0, 2 * n, m);
    (*env)->SetIntArrayRegion(env, pdna, 0, n, q);
    (*env)->SetIntArrayRegion(env, offCnt, 0, 1, &n);
    (*env)->SetIntArrayRegion(env, onCnt, 0, 1, &n);
    free(m);
    free(q);
    return 0;
}

JNIEXPORT jint JNICALL FN(setDNAWindowSize)(JNIEnv *env, jobject self, jlong p, jint seconds) {
    return p ? setWindow(ENGINE(p), seconds > 0 ? seconds : 1) : ERR_NULL;
}

/* samples covered by the DNA of the window */
JNIEXPORT jint JNICALL FN(getExtractedSampleCnt)(JNIEnv *env, jobject self, jlong p, jintArray out) {
    if (!p) return ERR_NULL;
    jint n = ENGINE(p)->count * ENGINE(p)->hop;
    (*env)->SetIntArrayRegion(env, out, 0, 1, &n);
    return 0;
}

/* the equalizer keeps no state */
JNIEXPORT jint JNICALL FN(createEqualizer)(JNIEnv *env, jobject self, jlongArray out) {
    jlong one = 1;
    (*env)->SetLongArrayRegion(env, out, 0, 1, &one);
    return 0;
}

JNIEXPORT jint JNICALL FN(releaseEqualizer)(JNIEnv *env, jobject self, jlong p) {
    return 0;
}

/* levels 0..100 of 8 log-spaced bands (100..4000 Hz at 8 kHz) of the first len samples into mask[24..31], the rest 0 */
JNIEXPORT jint JNICALL FN(getBandData)(JNIEnv *env, jobject self, jlong p, jshortArray data, jint len, jintArray mask,
                               jint maskSize) {
    float x[N], pw[N];
    jshort s[N];
    jint out[BANDS] = {0};
    int n = 64;
    while (n * 2 <= len && n < N) n *= 2;
    if (len < 64 || maskSize < BANDS) return ERR_NULL;
    (*env)->GetShortArrayRegion(env, data, 0, n, s);
    for (int i = 0; i < n; i++) x[i] = s[i] / 32768.0f;
    spectrum(x, n, pw);
    for (int b = 0; b < 8; b++) {
        double sum = 0;
        for (int k = (int) (100 * pow(40, b / 8.0) * n / 8000); k < (int) (100 * pow(40, (b + 1) / 8.0) * n / 8000) && k < n / 2; k++)
            sum += pw[k];
        double db = 10 * log10(sum * 16 / ((double) n * n) + 1e-12);   /* 0 dB: a full-scale sine */
        out[24 + b] = db < -60 ? 0 : db > 0 ? 100 : (int) ((db + 60) * 100 / 60);
    }
    (*env)->SetIntArrayRegion(env, mask, 0, BANDS, out);
    return 0;
}
