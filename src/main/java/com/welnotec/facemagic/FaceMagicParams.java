/*
 * Input for FaceMagic.ProcessFrame: a debug switch, its log file path, and landmark floats.
 */
package com.welnotec.facemagic;

import com.welnotec.BaseParams;

public class FaceMagicParams  extends BaseParams {
    public boolean debug_on_ = false;
    public float[] wraped_landmarks_104_;
    public String debug_output_ = "/sdcard/welnotec_debug.log";
}
