/*
 * Face pose inputs: image size, landmark floats, a 45 field of view, near and far clipping planes,
 * and a focal-length multiplier.
 */
package com.welnotec;

public class FacePoseParams extends BaseParams {
    public int image_width_= 0;
    public int image_height_ = 0;
    public float[] landmarks_;
    public double fov_ = 45;
    public double zFar_ = 5000;
    public double zNear_ = 0.050;
    public float focal_length_multiply_ = 1.0f;
}
