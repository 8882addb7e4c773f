/*
 * Stand-in for the native heart-rate library (libSeersHRCalcLib) that
 * com.zenrenor.algorithm.CalHeartRate loads. The real library can't be had here; this one is
 * written from CalHeartRate's calls alone: it keeps the latest few seconds of ECG samples (mV),
 * finds their R peaks and turns the mean R-to-R interval into beats per minute.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define SAMPLE_RATE_HZ 250                          /* the patch streams ECG at 250 Hz */
#define WINDOW_SECONDS 5
#define WINDOW_SAMPLES (SAMPLE_RATE_HZ * WINDOW_SECONDS)
#define REFRACTORY_SAMPLES (SAMPLE_RATE_HZ / 4)     /* 250 ms: no second R peak inside it */
#define PEAK_THRESHOLD_RATIO 0.6f                   /* of the window's largest amplitude */
#define HANDLE_INIT_FAIL 1                          /* CalHeartRate.HR_ALGORITHM_INIT_FAIL */

typedef struct {
    float samples[WINDOW_SAMPLES];
    int count;
} HRState;

static HRState *state_of(jlong handle) {
    return (handle == 0 || handle == HANDLE_INIT_FAIL) ? NULL : (HRState *)(intptr_t)handle;
}

/* keeps the newest WINDOW_SAMPLES samples, oldest first */
static void append_samples(HRState *s, const float *in, int n) {
    if (n >= WINDOW_SAMPLES) {
        memcpy(s->samples, in + n - WINDOW_SAMPLES, sizeof(float) * WINDOW_SAMPLES);
        s->count = WINDOW_SAMPLES;
        return;
    }
    int drop = s->count + n - WINDOW_SAMPLES;
    if (drop > 0) {
        memmove(s->samples, s->samples + drop, sizeof(float) * (s->count - drop));
        s->count -= drop;
    }
    memcpy(s->samples + s->count, in, sizeof(float) * n);
    s->count += n;
}

/* beats per minute from the R peaks in the window, 0 while there are fewer than two */
static int heart_rate(const HRState *s) {
    float mean = 0.0f, largest = 0.0f;
    for (int i = 0; i < s->count; i++) mean += s->samples[i];
    if (s->count > 0) mean /= s->count;
    for (int i = 0; i < s->count; i++) {
        if (s->samples[i] - mean > largest) largest = s->samples[i] - mean;
    }
    float threshold = largest * PEAK_THRESHOLD_RATIO;

    int peaks = 0, first = 0, last = 0;
    for (int i = 0; i < s->count;) {
        if (s->samples[i] - mean <= threshold) { i++; continue; }
        int peak = i;                       /* the top of this run above the threshold */
        for (; i < s->count && s->samples[i] - mean > threshold; i++) {
            if (s->samples[i] > s->samples[peak]) peak = i;
        }
        if (peaks > 0 && peak - last < REFRACTORY_SAMPLES) continue;
        if (peaks == 0) first = peak;
        last = peak;
        peaks++;
    }
    if (peaks < 2) return 0;
    float mean_rr = (float)(last - first) / (peaks - 1);
    return (int)(60.0f * SAMPLE_RATE_HZ / mean_rr + 0.5f);
}

JNIEXPORT jlong JNICALL Java_com_zenrenor_algorithm_CalHeartRate_initHRCalc(
        JNIEnv *env, jobject self, jobject asset_manager, jboolean is_debug_save) {
    HRState *s = calloc(1, sizeof(HRState));
    return s == NULL ? HANDLE_INIT_FAIL : (jlong)(intptr_t)s;
}

JNIEXPORT jint JNICALL Java_com_zenrenor_algorithm_CalHeartRate_runHRCalc(
        JNIEnv *env, jobject self, jlong handle, jfloatArray ecg, jint length) {
    HRState *s = state_of(handle);
    if (s == NULL || ecg == NULL) return 0;
    jsize available = (*env)->GetArrayLength(env, ecg);
    int n = length < available ? length : available;
    if (n > 0) {
        jfloat *samples = (*env)->GetFloatArrayElements(env, ecg, NULL);
        append_samples(s, samples, n);
        (*env)->ReleaseFloatArrayElements(env, ecg, samples, JNI_ABORT);
    }
    return heart_rate(s);
}

JNIEXPORT void JNICALL Java_com_zenrenor_algorithm_CalHeartRate_deInitHRCalc(
        JNIEnv *env, jobject self, jlong handle) {
    free(state_of(handle));
}
