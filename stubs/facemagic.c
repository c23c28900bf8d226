/* Stand-in for the maker's native library mmcv_api_facemagic: the JNI functions of FaceMagic.
 * The hull of the landmarks stands in for the face model's masks. */
#include "mmcv.h"

OBJECT_JNI(Java_com_welnotec_facemagic_FaceMagic)

static int compare_points(const void* a, const void* b) {
    const float* p = a;
    const float* q = b;
    return p[0] != q[0] ? (p[0] > q[0]) - (p[0] < q[0]) : (p[1] > q[1]) - (p[1] < q[1]);
}

static float cross(const float* o, const float* a, const float* b) {
    return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
}

/* Monotone chain: sorts the n x,y pairs of pts and writes their convex hull into hull (room for
 * n + 1 points); returns its point count. */
static int convex_hull(float* pts, int n, float* hull) {
    qsort(pts, n, 2 * sizeof(float), compare_points);
    int k = 0;
    for (int i = 0; i < n; i++) {
        while (k >= 2 && cross(hull + 2 * (k - 2), hull + 2 * (k - 1), pts + 2 * i) <= 0) k--;
        memcpy(hull + 2 * k++, pts + 2 * i, 2 * sizeof(float));
    }
    for (int i = n - 2, lower = k + 1; i >= 0; i--) {
        while (k >= lower && cross(hull + 2 * (k - 2), hull + 2 * (k - 1), pts + 2 * i) <= 0) k--;
        memcpy(hull + 2 * k++, pts + 2 * i, 2 * sizeof(float));
    }
    return k - 1;
}

JNIEXPORT jboolean JNICALL Java_com_welnotec_facemagic_FaceMagic_nativeProcessFrame(
        JNIEnv* env, jclass cls, jlong obj, jobject frame, jobject params, jobject info) {
    jfloatArray landmarks = (*env)->GetObjectField(env, params,
                                                   field(env, params, "wraped_landmarks_104_", "[F"));
    int n = landmarks == NULL ? 0 : (*env)->GetArrayLength(env, landmarks) / 2;
    Frame f;
    if (n < 3 || !frame_open(env, obj, 1, frame, &f)) return JNI_FALSE;
    float* pts = malloc(2 * n * sizeof(float));
    float* hull = malloc(2 * (n + 1) * sizeof(float));
    (*env)->GetFloatArrayRegion(env, landmarks, 0, 2 * n, pts);
    int k = convex_hull(pts, n, hull);
    int size = f.w * f.h;
    unsigned char* mask = calloc(size + 1, 1);
    unsigned char* skin = malloc(size + 1);
    int set = fill_poly(mask, f.w, f.h, hull, k);
    for (int i = 0; i < size; i++) skin[i] = mask[i] ? (unsigned char)f.px[i] : 0;
    set_bytes(env, info, "hull", mask, size);
    set_bytes(env, info, "skin", skin, size);
    jfloatArray small_landmark = (*env)->NewFloatArray(env, 2 * k);
    (*env)->SetFloatArrayRegion(env, small_landmark, 0, 2 * k, hull);
    (*env)->SetObjectField(env, info, field(env, info, "small_landmark", "[F"), small_landmark);
    debug_line(env, params, "FaceMagic", &f, set);
    free(pts);
    free(hull);
    free(mask);
    free(skin);
    frame_close(env, &f);
    return JNI_TRUE;
}
