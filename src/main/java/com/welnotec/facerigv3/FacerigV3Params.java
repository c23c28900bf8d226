/*
 * Inputs for this step: a stabilizing switch and coefficient, two original landmark arrays, and
 * Euler angles from elsewhere.
 */
package com.welnotec.facerigv3;

import com.welnotec.BaseParams;

public class FacerigV3Params extends BaseParams {
    public boolean use_stable_ = true;
    public float stable_coef_ = 3.0f;
    public float[] orig_landmarks_87_;
    public float[] orig_landmarks_96_;
    public float[] face_processor_eulers_;
}
