/* Stand-in for the maker's native library mmcv_api_segmentMultiPart: the JNI functions of
 * SegmentMultiPart. A luminance threshold stands in for the segmentation model. */
#include "mmcv.h"

OBJECT_JNI(Java_com_welnotec_segmentMultiPart_SegmentMultiPart)

JNIEXPORT jboolean JNICALL Java_com_welnotec_segmentMultiPart_SegmentMultiPart_nativeLoadModelSync(
        JNIEnv* env, jclass cls, jlong obj, jbyteArray model_buf) {
    return load_model(env, obj, model_buf);
}

JNIEXPORT jboolean JNICALL Java_com_welnotec_segmentMultiPart_SegmentMultiPart_nativeProcessFrame(
        JNIEnv* env, jclass cls, jlong obj, jobject frame, jobject params, jobject seg_result) {
    Frame f;
    if (!frame_open(env, obj, 1, frame, &f)) return JNI_FALSE;
    int size = f.w * f.h, set = 0;
    unsigned char* mask = malloc(size + 1);
    for (int i = 0; i < size; i++) {
        mask[i] = (unsigned char)f.px[i] >= 128 ? 255 : 0;
        set += mask[i] != 0;
    }
    float min_object_ratio = (*env)->GetFloatField(env, params,
                                                   field(env, params, "min_object_ratio_", "F"));
    if (set < min_object_ratio * size) {
        memset(mask, 0, size);
        set = 0;
    }
    set_bytes(env, seg_result, "mask_", mask, size);
    debug_line(env, params, "SegmentMultiPart", &f, set);
    free(mask);
    frame_close(env, &f);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_welnotec_segmentMultiPart_SegmentMultiPart_nativeFillPoly_1mask(
        JNIEnv* env, jclass cls, jlong obj, jobject frame, jobject params, jobject seg_result) {
    jobjectArray faces = (*env)->GetObjectField(env, params,
                                                field(env, params, "multi_origin_landmarks_96_", "[[F"));
    int count = faces == NULL ? 0 : (*env)->GetArrayLength(env, faces);
    Frame f;
    if (count == 0 || !frame_open(env, obj, 0, frame, &f)) return JNI_FALSE;
    int size = f.w * f.h, set = 0;
    jboolean ok = JNI_TRUE;
    unsigned char* mask = calloc(size + 1, 1);
    for (int i = 0; i < count && ok; i++) {
        jfloatArray face = (*env)->GetObjectArrayElement(env, faces, i);
        int n = face == NULL ? 0 : (*env)->GetArrayLength(env, face) / 2;
        if (n < 3) {
            ok = JNI_FALSE;
        } else {
            jfloat* pts = (*env)->GetFloatArrayElements(env, face, NULL);
            set = fill_poly(mask, f.w, f.h, pts, n);
            (*env)->ReleaseFloatArrayElements(env, face, pts, JNI_ABORT);
        }
        (*env)->DeleteLocalRef(env, face);
    }
    if (ok) {
        set_bytes(env, seg_result, "mask_", mask, size);
        debug_line(env, params, "FillPoly_mask", &f, set);
    }
    free(mask);
    frame_close(env, &f);
    return ok;
}
