/* Stand-in for the maker's native libraries: the pieces that facemagic.c and segmentMultiPart.c
 * share. An object holds only whether a model is loaded; nothing is kept between frames. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { int has_model; } Object;

static jboolean load_model(JNIEnv* env, jlong obj, jbyteArray model_buf) {
    Object* o = (Object*)(intptr_t)obj;
    o->has_model = model_buf != NULL && (*env)->GetArrayLength(env, model_buf) > 0;
    return o->has_model;
}

/* nativeCreate, nativeRelease, nativeReset and nativeLoadModel of the class named by PREFIX. */
#define OBJECT_JNI(PREFIX) \
    JNIEXPORT jlong JNICALL PREFIX##_nativeCreate(JNIEnv* env, jclass cls) { \
        return (jlong)(intptr_t)calloc(1, sizeof(Object)); } \
    JNIEXPORT void JNICALL PREFIX##_nativeRelease(JNIEnv* env, jclass cls, jlong obj) { \
        free((Object*)(intptr_t)obj); } \
    JNIEXPORT void JNICALL PREFIX##_nativeReset(JNIEnv* env, jclass cls, jlong obj) {} \
    JNIEXPORT jboolean JNICALL PREFIX##_nativeLoadModel(JNIEnv* env, jclass cls, jlong obj, \
                                                        jbyteArray model_buf) { \
        return load_model(env, obj, model_buf); }

static jfieldID field(JNIEnv* env, jobject o, const char* name, const char* sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
}

typedef struct { int w, h; jbyteArray data; jbyte* px; } Frame;

/* Opens the MMFrame's pixels; 0 when a model is needed and the object holds none, or data_ is
 * null or short. */
static int frame_open(JNIEnv* env, jlong obj, int needs_model, jobject frame, Frame* f) {
    if ((needs_model && !((Object*)(intptr_t)obj)->has_model) || frame == NULL) return 0;
    f->w = (*env)->GetIntField(env, frame, field(env, frame, "width_", "I"));
    f->h = (*env)->GetIntField(env, frame, field(env, frame, "height_", "I"));
    f->data = (*env)->GetObjectField(env, frame, field(env, frame, "data_", "[B"));
    if (f->w < 0 || f->h < 0 || f->data == NULL
        || (*env)->GetArrayLength(env, f->data) < (jlong)f->w * f->h) return 0;
    f->px = (*env)->GetByteArrayElements(env, f->data, NULL);
    return 1;
}

static void frame_close(JNIEnv* env, Frame* f) {
    (*env)->ReleaseByteArrayElements(env, f->data, f->px, JNI_ABORT);
}

static void set_bytes(JNIEnv* env, jobject o, const char* name, const unsigned char* b, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte*)b);
    (*env)->SetObjectField(env, o, field(env, o, name, "[B"), a);
}

/* Sets mask to 255 where a pixel's centre lies inside the polygon of n x,y pairs; returns how
 * many pixels of the mask are set. */
static int fill_poly(unsigned char* mask, int w, int h, const float* p, int n) {
    int set = 0;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float cx = x + 0.5f, cy = y + 0.5f;
            int in = 0;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                if ((p[2 * i + 1] > cy) != (p[2 * j + 1] > cy)
                    && cx < p[2 * j] + (cy - p[2 * j + 1]) * (p[2 * i] - p[2 * j])
                                       / (p[2 * i + 1] - p[2 * j + 1])) in = !in;
            }
            if (in) mask[y * w + x] = 255;
            set += mask[y * w + x] != 0;
        }
    }
    return set;
}

/* With debug_on_, appends "<name> <width>x<height> <set pixels>" to debug_output_. */
static void debug_line(JNIEnv* env, jobject params, const char* name, const Frame* f, int set) {
    if (!(*env)->GetBooleanField(env, params, field(env, params, "debug_on_", "Z"))) return;
    jstring path = (*env)->GetObjectField(env, params,
                                          field(env, params, "debug_output_", "Ljava/lang/String;"));
    if (path == NULL) return;
    const char* p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE* out = fopen(p, "a");
    if (out != NULL) {
        fprintf(out, "%s %dx%d %d\n", name, f->w, f->h, set);
        fclose(out);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
}
