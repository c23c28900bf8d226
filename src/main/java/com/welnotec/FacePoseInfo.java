/*
 * Serializable holder for face pose results, each one a flat float array: Euler angles, camera,
 * rotation and projection matrices, and rotation and translation vectors.
 */
package com.welnotec;

import java.io.Serializable;

public class FacePoseInfo implements Serializable {
    public float[] euler_angles_;
    public float[] camera_matrix_;
    public float[] rotation_matrix_;
    public float[] rotation_vector_;
    public float[] translation_vector_;
    public float[] projection_matrix_;
    public float[] modelview_matrix_;
    public float[] projection_matrix_opengl_;
}
