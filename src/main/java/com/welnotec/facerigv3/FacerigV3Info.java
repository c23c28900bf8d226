/*
 * Result holder with two float arrays: Euler angles and their scores.
 */
package com.welnotec.facerigv3;

public class FacerigV3Info {
    public float[] facerigV3_eulers_;
    public float[] facerigV3_scores_;
}
