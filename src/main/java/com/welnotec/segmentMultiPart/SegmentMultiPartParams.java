/*
 * Per-call options for segmentation, extending the shared base parameters.
 */
package com.welnotec.segmentMultiPart;

import com.welnotec.BaseParams;

public class SegmentMultiPartParams extends BaseParams {
    public boolean reset_ = false;
    public boolean video_mode_=true;
    /**
     * Defaults to one eighth, which is 0.125.
     */
    public float min_object_ratio_=1.0f/8.f;
    public boolean debug_on_=false;
    public float multi_origin_landmarks_96_[][] = null;
    public String debug_output_ = "/sdcard/welnotec_debug.log";

}
